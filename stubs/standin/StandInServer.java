package standin;

import com.plusmpm.CUF.util.extension.InternalDataBase;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.timlibrary.integrations.IntegrationAX;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

/**
 * Stand-in for the databases the library talks to: starts H2's TCP server on this machine, at the port
 * of the host's settings, and creates the AX views as tables, the project's internal tables and the
 * host's own tables. All databases are in memory: they live as long as this JVM.
 */
public final class StandInServer {
    private static Server server;

    private StandInServer() {
    }

    public static synchronized void start() throws SQLException {
        if (server == null) {
            server = Server.createTcpServer("-tcpPort", SystemProperties.getString("MSSQLPORT"), "-ifNotExists", "-tcpDaemon").start();
            try (Connection ax = IntegrationAX.getConnectionWithAX()) {
                load(ax, "/ax-schema.sql");
            }
            try (Connection internal = InternalDataBase.connect()) {
                load(internal, "/timlibrary-schema.sql");
                load(internal, "/host-schema.sql");
            }
        }
    }

    /** Runs an SQL script of the classpath on a connection. */
    public static void load(Connection con, String script) throws SQLException {
        RunScript.execute(con, new InputStreamReader(StandInServer.class.getResourceAsStream(script), StandardCharsets.UTF_8));
    }
}
