package com.microsoft.sqlserver.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Set;

import standin.StandInDriver;

/**
 * Stand-in for the SQL Server JDBC driver of AX: jdbc:sqlserver://HOST:PORT;database=DB;... opens the H2
 * database DB on the stand-in server at HOST:PORT, in SQL Server mode, comparing text ignoring case, with
 * the schema dbo as default and column names as the query's aliases. Before a statement runs, the two
 * T-SQL forms that H2 lacks are turned into H2's: a column alias in single quotes, and CONVERT's third
 * (style) argument, whose date text becomes ISO text (yyyy-MM-dd).
 */
public class SQLServerDriver extends StandInDriver {
    private static final Set<String> RUNNING_SQL = Set.of("prepareStatement", "prepareCall", "execute", "executeQuery",
            "executeUpdate", "executeLargeUpdate", "addBatch");

    static {
        register(new SQLServerDriver());
    }

    public SQLServerDriver() {
        super("jdbc:sqlserver://");
    }

    @Override
    protected String h2Url(String rest) {
        return h2Url(rest.split(";")[0], option(rest, "database"), ";MODE=MSSQLServer;IGNORECASE=TRUE;DATABASE_TO_UPPER=FALSE"
                + ";CASE_INSENSITIVE_IDENTIFIERS=TRUE;INIT=CREATE SCHEMA IF NOT EXISTS dbo\\;SET SCHEMA dbo");
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        Connection connection = super.connect(url, info);
        // A Connection proxy only, unlike the real driver's SQLServerConnection; casts to driver
        // classes fail.
        return connection == null ? null : translating(Connection.class, connection);
    }

    static String toH2(String sql) {
        // The real driver sends SQL unchanged; only this stub rewrites it.
        return sql.replaceAll("(?i)\\bAS\\s+'([^']*)'", "AS \"$1\"")
                .replaceAll("(?i)\\bCONVERT\\s*\\(\\s*(\\w+(?:\\s*\\(\\s*\\d+\\s*\\))?)\\s*,\\s*([^,]+?)\\s*,\\s*\\d+\\s*\\)",
                        "CONVERT($1, FORMATDATETIME($2, 'yyyy-MM-dd'))");
    }

    /** A proxy of target that translates the SQL given to it and hands out translating statements. */
    private static <T> T translating(Class<T> type, T target) {
        return type.cast(Proxy.newProxyInstance(SQLServerDriver.class.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (RUNNING_SQL.contains(method.getName()) && args != null && args[0] instanceof String) {
                args[0] = toH2((String) args[0]);
            }
            try {
                Object result = method.invoke(target, args);
                return method.getName().equals("createStatement") ? translating(Statement.class, (Statement) result) : result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
    }
}
