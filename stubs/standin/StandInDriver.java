package standin;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in base of the JDBC drivers that stubs/ replaces: a URL of the driver opens an H2 database on
 * the stand-in server.
 */
public abstract class StandInDriver implements Driver {
    private final String prefix;

    protected StandInDriver(String prefix) {
        this.prefix = prefix;
    }

    /** The H2 URL that stands for a URL of this driver, given without its prefix. */
    protected abstract String h2Url(String rest);

    /** The H2 URL of database DB on the stand-in server at HOST:PORT, with H2 settings after it. */
    protected static String h2Url(String hostAndPort, String database, String settings) {
        return "jdbc:h2:tcp://" + hostAndPort + "/mem:" + database + ";DB_CLOSE_DELAY=-1" + settings;
    }

    /** Registers a driver with DriverManager, as a driver class does when it is loaded. */
    protected static void register(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The value of name=value among the ;-separated options of a URL, or null. */
    protected static String option(String rest, String name) {
        for (String option : rest.split(";")) {
            if (option.regionMatches(true, 0, name + "=", 0, name.length() + 1)) {
                return option.substring(name.length() + 1);
            }
        }
        return null;
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        return acceptsURL(url) ? new org.h2.Driver().connect(h2Url(url.substring(prefix.length())), info) : null;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(prefix);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
