/*
 * Opens JDBC connections to an OpenEdge server and to a SQL Server instance, and runs SQL over
 * them. A static initializer reads host, port and database-name settings from SystemProperties
 * once at class load. Each getConnectionWith shortcut passes one stored port and name pair, with
 * fixed credentials, to getJDBCConnectionWithMFG or getJDBCConnectionWithAX, which log a
 * SQLException and return null. The two-argument execute works on a connection the caller owns and
 * returns rows as column-to-text maps; the one-argument execute opens, uses and closes its own SQL
 * Server connection.
 */
package com.valdador.timlibrary.integrations;

import com.ddtek.jdbc.openedge.OpenEdgeDriver;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class IntegrationAX {
    public static Logger log = Logger.getLogger(IntegrationAX.class);
    /**
     * Single OpenEdge host shared by every getJDBCConnectionWithMFG call; the MFG, MFGX, TIM and
     * WMS databases differ only by port and database name.
     */
    private static String dataBaseUrl;
    /**
     * SQL Server host used by getJDBCConnectionWithAX; port and database come from the arguments.
     */
    private static String msSqlDataBaseUrl;
    private static String msSqlDataBaseName;
    private static String msSqlDataBasePort;
    private static String mfgDataBaseName;
    private static String mfgDataBasePort;
    private static String mfgxDataBaseName;
    private static String mfgxDataBasePort;
    private static String timDatabaseName;
    private static String timDataBasePort;
    private static String wmsDataBaseName;
    private static String wmsDataBasePort;
    /**
     * Created once at class load and handed to DriverManager on each OpenEdge connection.
     */
    private static final Driver openEdgeDriver = new OpenEdgeDriver();
    
    static {
        // Properties are read in this order; if one read throws, the error is only logged, fields
        // already read keep their values and the rest stay null, so the class still loads.
        try {
            msSqlDataBaseUrl = SystemProperties.getString("MSSQLDATABASEURL");
            msSqlDataBaseName = SystemProperties.getString("MSSQLDATABASE");
            msSqlDataBasePort = SystemProperties.getString("MSSQLPORT");
            dataBaseUrl = SystemProperties.getString("MFGDATABASEURL");
            mfgDataBaseName = SystemProperties.getString("MFGDATABASE");
            mfgDataBasePort = SystemProperties.getString("MFGPORT");
            mfgxDataBaseName = SystemProperties.getString("MFGXDATABASE");
            mfgxDataBasePort = SystemProperties.getString("MFGXPORT");
            timDatabaseName = SystemProperties.getString("TIMDATABASE");
            timDataBasePort = SystemProperties.getString("TIMPORT");
            wmsDataBaseName = SystemProperties.getString("WMSDATABASE");
            wmsDataBasePort = SystemProperties.getString("WMSPORT");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }
    
    /**
     * Reads three properties prefixed by the client number, so client 12 reads 12.DNSName,
     * 12.DBUserName and 12.DBPassword; DNS name X gives URL jdbc:odbc:X. The driver class is
     * loaded before the settings are checked, so a missing driver throws even when they are blank.
     */
    public static Connection getODBCConnectionWithMFG(final String clientNumber) throws ClassNotFoundException, SQLException {
		Connection conn = null;
		final String DRIVER_NAME = "sun.jdbc.odbc.JdbcOdbcDriver";
		
		try {
			Class.forName(DRIVER_NAME);
			String dnsName = SystemProperties.getString(clientNumber + ".DNSName");
			String dbUserName = SystemProperties.getString(clientNumber + ".DBUserName");
			String dbPassword = SystemProperties.getString(clientNumber + ".DBPassword");
			final String DATABASE_URL = "jdbc:odbc:" + dnsName;
			// Any blank setting returns null without trying to connect, so callers must check for
			// null rather than catch an exception.
			if (StringUtils.isBlank(dnsName) || StringUtils.isBlank(dbUserName) || StringUtils.isBlank(dbPassword)) {
				return conn;
			}
			conn = DriverManager.getConnection(DATABASE_URL, dbUserName, dbPassword);
			return conn;
		} catch (ClassNotFoundException classEx) {
			throw classEx;
		} catch (SQLException sqlEx) {
			throw sqlEx;
		}
	}
    
    public static Connection getJDBCConnectionWithMFG(final String userID, final String password, final String port, final String dataBaseName) {
    	
        try {
            // The same driver instance is registered on every call; DriverManager keeps it once.
            DriverManager.registerDriver(openEdgeDriver);
            // The login timeout is global to DriverManager and affects every later connection in
            // the JVM; it is set to 30 seconds only while still 0, keeping any value set
            // elsewhere.
            if (DriverManager.getLoginTimeout() == 0) {
                DriverManager.setLoginTimeout(30);
            }
            log.debug(String.format("Establishing connection (login timeout: %d)...",
                    DriverManager.getLoginTimeout()));
            String connectionString = "jdbc:datadirect:openedge://" + dataBaseUrl + ":";
            connectionString = connectionString.concat(port);
            connectionString = connectionString.concat(";databaseName=");
            connectionString = connectionString.concat(dataBaseName);
            final Connection conn = DriverManager.getConnection(connectionString, userID, password);
            log.debug("Connected with MFG!!!!!!!");
            return conn;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }
    
    public static Connection getJDBCConnectionWithAX(final String userID, final String password, final String port, final String dataBaseName) {
        
        try {
        	Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
            if (DriverManager.getLoginTimeout() == 0) {
                DriverManager.setLoginTimeout(30);
            }
            log.debug(String.format("Establishing connection (login timeout: %d)...",
                    DriverManager.getLoginTimeout()));
            log.debug("URL: " + msSqlDataBaseUrl + " port: " + port);
            final String connectionString = "jdbc:sqlserver://" + msSqlDataBaseUrl + ":" + port
                    + ";database=" + dataBaseName + ";user=" + userID + ";password=" + password;
            final Connection conn = DriverManager.getConnection(connectionString, userID, password);
            log.debug("Connected with AX!!!!!!!");
            return conn;
        } catch (ClassNotFoundException e) {
            log.error(e.getMessage(), e);
            return null;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * The caller owns the connection and only the statement is closed here. Statements starting
     * with INSERT, UPDATE or DELETE go through executeUpdate; anything else runs as a query whose
     * rows become maps keyed by column name, in result order.
     */
    public static List<Map<String, String>> execute(final Connection con, final String query) throws SQLException {
        Statement stmt = null;
        ResultSet rset = null;
        try {
            Date dtStart = new Date();
            log.debug("Wykonanie zapytania do MFG  :" + query);
            final List<Map<String, String>> results = new ArrayList<Map<String, String>>();
            // A statement that begins with INSERT, UPDATE or DELETE, in any case, runs as an update
            // and returns an empty list.
            if (query.trim().toUpperCase().matches("(?s)(INSERT|UPDATE|DELETE)\\b.*")) {
                // A closed connection raises a SQLException, which the catch logs and rethrows.
                if (!con.isClosed()) {
                    stmt = con.createStatement();
                    stmt.executeUpdate(query);
                } else {
                    throw new SQLException("Connection is closed");
                }
                Date dtEnd = new Date();
                log.debug("Przyblizony czas wykonania zapytania : " + (dtEnd.getTime() - dtStart.getTime()));
                return results;
            }
            // The isolation change applies to the caller's connection and stays after this method
            // returns; it is skipped when the driver reports no support.
            DatabaseMetaData metaData = con.getMetaData();
			if (metaData.supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED)) {
				con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			}
			stmt = con.createStatement();
			rset = stmt.executeQuery(query);
            final ResultSetMetaData rsmd = rset.getMetaData();
            int numColumns = rsmd.getColumnCount();
            while (rset.next()) {
                final Map<String, String> oneRow = new HashMap<String, String>();
                // JDBC columns are numbered from 1, so the loop runs 1 to numColumns inclusive;
                // two columns with the same name collapse into one map entry.
                for (int i = 1; i < numColumns + 1; ++i) {
                    String columnName = rsmd.getColumnName(i);
                    String value = rset.getString(columnName);
                    // SQL NULL is stored as an empty string, so callers cannot tell NULL from
                    // empty text.
                    if (value == null) {
                        value = "";
                    }
                    oneRow.put(columnName, value);
                }
                results.add(oneRow);
            }
            log.debug("Ilosc zwroconych wynikow : " + results.size());
            Date dtEnd = new Date();
            log.debug("Przyblizony czas wykonania zapytania : " + (dtEnd.getTime() - dtStart.getTime()));
            return results;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e2) {
                log.error(e2.getMessage(), e2);
                throw e2;
            }
        }
    }
    public static Connection getConnectionWithAX() {
        return getJDBCConnectionWithAX("ax_reader", "<AX_DB_PASSWORD>",
                msSqlDataBasePort, msSqlDataBaseName);
    }
    /**
     * The four OpenEdge shortcuts share one user and password and differ only in the port and
     * database name read at class load.
     */
    public static Connection getConnectionWithMFGDataBase() {
        return getJDBCConnectionWithMFG("mfg", "<MFG_DB_PASSWORD>",
        		mfgDataBasePort, mfgDataBaseName);
    }
   
    public static Connection getConnectionWithMFGXDataBase() {
        return getJDBCConnectionWithMFG("mfg", "<MFG_DB_PASSWORD>", 
        		mfgxDataBasePort, mfgxDataBaseName);
    }
    public static Connection getConnectionWithTIMDataBase() {
        return getJDBCConnectionWithMFG("mfg", "<MFG_DB_PASSWORD>",
        		timDataBasePort, timDatabaseName);
    }
    
    public static Connection getConnectionWithWMSDataBase() {
        return getJDBCConnectionWithMFG("mfg", "<MFG_DB_PASSWORD>",
        		wmsDataBasePort,wmsDataBaseName);
    }
    
    /**
     * Opens its own AX connection and closes it in finally; SQLException when it cannot connect.
     */
    public static void execute(final String query) throws SQLException {
        // Unlike the two-argument execute, nothing is returned: an update is run, and query rows
        // are only written to the debug log.
        Statement stmt = null;
        ResultSet rset = null;
        Connection con = null;
        try {
            con = getConnectionWithAX();
            // A null connection becomes a SQLException so the catch logs it; finally then has no
            // connection to close.
            if (con == null) {
                throw new SQLException("No connection with AX");
            }
            final List<Map<String, String>> results = new ArrayList<Map<String, String>>();
            if (query.trim().toUpperCase().matches("(?s)(INSERT|UPDATE|DELETE)\\b.*")) {
                // On a closed connection the update is skipped without an error.
                if (!con.isClosed()) {
                    stmt = con.createStatement();
                    log.debug("Insert or Update Query :" + query);
                    stmt.executeUpdate(query);
                }
                return;
            }
            DatabaseMetaData metaData = con.getMetaData();
			if (metaData.supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED)) {
				con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			}
            stmt = con.createStatement();
            rset = stmt.executeQuery(query);
            final ResultSetMetaData rsmd = rset.getMetaData();
            int numColumns = rsmd.getColumnCount();
            while (rset.next()) {
                // Each column value gets its own one-entry map, so a row with three columns adds
                // three maps to results.
                for (int i = 1; i < numColumns + 1; ++i) {
                    final Map<String, String> oneRow = new HashMap<String, String>();
                    String columnName = rsmd.getColumnName(i);
                    String value = rset.getString(columnName);
                    if (value == null) {
                        value = "";
                    }
                    log.debug("Column: " + columnName + "Value :" + rset.getObject(i));
                    oneRow.put(columnName, value);
                    results.add(oneRow);
                }
            }
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        } finally {
            // Both closes share one try, so if stmt.close throws, con.close is not reached and the
            // exception is rethrown.
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e2) {
            	log.error(e2.getMessage(), e2);
                throw e2;
            }
        }
    }
}
