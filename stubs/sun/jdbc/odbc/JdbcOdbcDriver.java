package sun.jdbc.odbc;

import com.valdador.pwfl.administration.configuration.SystemProperties;

import standin.StandInDriver;

/**
 * Stand-in for the JDBC-ODBC bridge that newer JDKs lack: jdbc:odbc:NAME opens the H2 database NAME on
 * the stand-in server that the host's setting ODBCSERVER names.
 */
public class JdbcOdbcDriver extends StandInDriver {

    static {
        register(new JdbcOdbcDriver());
    }

    public JdbcOdbcDriver() {
        super("jdbc:odbc:");
    }

    @Override
    protected String h2Url(String rest) {
        return h2Url(SystemProperties.getString("ODBCSERVER"), rest, "");
    }
}
