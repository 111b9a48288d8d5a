package com.plusmpm.database.hibernate;

import com.valdador.pwfl.administration.configuration.SystemProperties;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Stand-in for the host's Hibernate access: one SessionFactory over the host's internal database,
 * built from the project's hibernate.cfg.xml and the host's connection settings.
 */
public class HibernateUtil {
    private static SessionFactory sessionFactory;

    /** A new Session; the caller closes it. */
    public static synchronized Session getSession() {
        if (sessionFactory == null) {
            Configuration configuration = new Configuration().configure();
            for (String key : new String[] {"hibernate.connection.url", "hibernate.connection.username", "hibernate.connection.password"}) {
                configuration.setProperty(key, SystemProperties.getString(key));
            }
            // getPzById hands out a proxy that its caller reads after the session is closed
            configuration.setProperty("hibernate.enable_lazy_load_no_trans", "true");
            // callers catch Hibernate's own ConstraintViolationException, not a jakarta.persistence wrapper
            configuration.setProperty("hibernate.native_exception_handling_51_compliance", "true");
            sessionFactory = configuration.buildSessionFactory();
        }
        return sessionFactory.openSession();
    }
}
