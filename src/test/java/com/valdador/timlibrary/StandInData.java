package com.valdador.timlibrary;

import com.valdador.timlibrary.integrations.IntegrationAX;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Collections;

import standin.StandInServer;

/** Starts the stand-in server once and puts each test's rows into AX. */
public final class StandInData {

    private StandInData() {
    }

    public static void start() throws SQLException {
        StandInServer.start();
    }

    /** Inserts rows, each one value a column, into an AX table. */
    public static void ax(String table, String columns, Object[]... rows) throws SQLException {
        // One "?" per comma-separated column, so "A, B, C" gives "?, ?, ?"; each row must give its
        // values in that column order.
        String marks = String.join(", ", Collections.nCopies(columns.split(",").length, "?"));
        try (Connection con = IntegrationAX.getConnectionWithAX();
                PreparedStatement insert = con.prepareStatement("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")")) {
            for (Object[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    insert.setObject(i + 1, row[i]);
                }
                insert.executeUpdate();
            }
        }
    }

    /**
     * Returns its arguments as they are, so rows can be written inline in calls to ax.
     */
    public static Object[] row(Object... values) {
        return values;
    }

    /** The date this many days from today. */
    public static LocalDate day(int days) {
        // Dates are relative to today so the date windows of the queries hold on any run day;
        // negative days are in the past.
        return LocalDate.now().plusDays(days);
    }
}
