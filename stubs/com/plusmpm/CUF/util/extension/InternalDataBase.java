package com.plusmpm.CUF.util.extension;

import com.valdador.pwfl.administration.configuration.SystemProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the host's plain JDBC access to its internal database.
 */
public class InternalDataBase {

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(SystemProperties.getString("hibernate.connection.url"),
                SystemProperties.getString("hibernate.connection.username"), SystemProperties.getString("hibernate.connection.password"));
    }

    /** The rows as maps keyed by column label. */
    public static ArrayList<HashMap<String, String>> executeQuery(Connection con, String query) throws SQLException {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        try (Statement statement = con.createStatement(); ResultSet rs = statement.executeQuery(query)) {
            ResultSetMetaData metaData = rs.getMetaData();
            while (rs.next()) {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    row.put(metaData.getColumnLabel(i), rs.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    public static void distconnect(Connection con) throws SQLException {
        if (con != null) {
            con.close();
        }
    }
}
