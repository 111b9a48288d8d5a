package com.valdador.pwfl.search.sql;

import java.util.LinkedHashMap;
import java.util.Map;

import org.hibernate.type.Type;

/**
 * Stand-in for the host's native query description: SQL with named parameters and the scalars
 * that each row returns.
 */
public class SQLBuilder {
    String query;
    final Map<String, Type> scalars = new LinkedHashMap<>();
    final Map<String, Object> parameters = new LinkedHashMap<>();

    public void setQuery(String query) {
        this.query = query;
    }

    public void addScalar(String name, Type type) {
        scalars.put(name, type);
    }

    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }
}
