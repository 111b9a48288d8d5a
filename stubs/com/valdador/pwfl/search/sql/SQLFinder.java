package com.valdador.pwfl.search.sql;

import com.plusmpm.database.hibernate.HibernateUtil;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.Transformers;

/**
 * Stand-in for the host's native SQL finder: runs an SQLBuilder on the internal database through a
 * Hibernate Session and returns each row as a map keyed by scalar name.
 */
public class SQLFinder {

    @SuppressWarnings({"unchecked", "deprecation"})
    public List<Map<String, Object>> find(SQLBuilder builder) {
        try (Session session = HibernateUtil.getSession()) {
            NativeQuery<?> query = session.createNativeQuery(builder.query);
            builder.scalars.forEach(query::addScalar);
            builder.parameters.forEach(query::setParameter);
            query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
            return (List<Map<String, Object>>) query.list();
        }
    }
}
