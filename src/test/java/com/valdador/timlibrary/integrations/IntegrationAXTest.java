/*
 * Checks IntegrationAX's connection factories and its execute helpers against the local databases
 * that StandInData.start brings up once for the class. Each factory must hand back a connection
 * that passes isValid, and each JDBC variant given a port with no listener must return null
 * instead of throwing. The execute tests use their own COMPANY values (IAX4, IAX) or item ids in
 * their WHERE clauses, so their assertions depend only on the rows they insert themselves.
 */
package com.valdador.timlibrary.integrations;

import static com.valdador.timlibrary.StandInData.ax;
import static com.valdador.timlibrary.StandInData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.timlibrary.StandInData;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IntegrationAXTest {
    /** A port of this machine that no server listens on. */
    private static final String CLOSED_PORT = "1";

    @BeforeAll
    static void start() throws Exception {
        StandInData.start();
    }

    @Test
    void axConnectionOpensAndIsNullWhenRefused() throws Exception {
        // getConnectionWithAX takes no arguments, so this shows that the configured address, user
        // and database all resolve.
        try (Connection ax = IntegrationAX.getConnectionWithAX()) {
            assertTrue(ax.isValid(5));
        }
        // The host, user, password and database are fine, but port "1" has no listener, so the
        // refused connection must come back as null.
        assertNull(IntegrationAX.getJDBCConnectionWithAX("ax_reader", "<AX_DB_PASSWORD>", CLOSED_PORT, "AX"));
    }

    @Test
    void openEdgeConnectionsOpenAndAreNullWhenRefused() throws Exception {
        // These four factories are checked in one loop because they share the same contract: no
        // arguments, and a connection that passes isValid.
        for (Connection mfg : new Connection[] {IntegrationAX.getConnectionWithMFGDataBase(), IntegrationAX.getConnectionWithMFGXDataBase(),
                IntegrationAX.getConnectionWithTIMDataBase(), IntegrationAX.getConnectionWithWMSDataBase()}) {
            assertTrue(mfg.isValid(5));
            mfg.close();
        }
        // The MFG variant must also return null when the port is refused.
        assertNull(IntegrationAX.getJDBCConnectionWithMFG("mfg", "<MFG_DB_PASSWORD>", CLOSED_PORT, "MFG"));
    }

    @Test
    void odbcConnectionOfAConfiguredClientOnly() throws Exception {
        // Client "100" has a configured ODBC entry in the test setup, so a working connection is
        // expected.
        try (Connection odbc = IntegrationAX.getODBCConnectionWithMFG("100")) {
            assertTrue(odbc.isValid(5));
        }
        // Client "999" has no configured entry, so null is expected rather than an exception.
        assertNull(IntegrationAX.getODBCConnectionWithMFG("999"));
    }

    @Test
    void executeOnAConnectionInsertsAndSelectsRowsAsMaps() throws Exception {
        try (Connection ax = IntegrationAX.getConnectionWithAX()) {
            // A statement that produces no result set yields an empty list. The INSERT fills the
            // three columns by position and leaves ItemName NULL.
            assertEquals(List.of(), IntegrationAX.execute(ax, "INSERT INTO WfwInventTableView_Bon VALUES ('IAX-4', NULL, 'IAX4')"));
            // Each row becomes a map from column alias to string, and the NULL ItemName comes back
            // as an empty string.
            assertEquals(List.of(Map.of("KOD", "IAX-4", "NAZWA", "")),
                    IntegrationAX.execute(ax, "SELECT ItemId AS KOD, ItemName AS NAZWA FROM WfwInventTableView_Bon WHERE COMPANY = 'IAX4'"));
            // LAST_UPDATE, used as an alias, is returned as an ordinary key holding the item id.
            assertEquals(List.of(Map.of("LAST_UPDATE", "IAX-4")), IntegrationAX.execute(ax, "SELECT ItemId AS LAST_UPDATE FROM WfwInventTableView_Bon WHERE COMPANY = 'IAX4'"));
            // A lower-case DELETE goes through the same path; the SELECT below confirms the rows
            // are gone.
            IntegrationAX.execute(ax, "delete from WfwInventTableView_Bon where COMPANY = 'IAX4'");
            assertEquals(List.of(), IntegrationAX.execute(ax, "SELECT ItemId FROM WfwInventTableView_Bon WHERE COMPANY = 'IAX4'"));
        }
    }

    @Test
    void executeOnAxRunsAnUpdateAndClosesItsConnection() throws Exception {
        // The row is inserted through StandInData, which uses its own connection, before the
        // session count is taken.
        ax("WfwInventTableView_Bon", "ItemId, ItemName, COMPANY", row("IAX-5", "old", "IAX"));
        try (Connection ax = IntegrationAX.getConnectionWithAX()) {
            String sessions = "SELECT COUNT(*) AS N FROM INFORMATION_SCHEMA.SESSIONS";
            // The session count is taken through the test's own connection both before and after
            // the two one-argument execute calls below.
            String before = IntegrationAX.execute(ax, sessions).get(0).get("N");
            IntegrationAX.execute("UPDATE WfwInventTableView_Bon SET ItemName = 'new' WHERE ItemId = 'IAX-5'");
            IntegrationAX.execute("SELECT ItemName FROM WfwInventTableView_Bon");
            // Equal counts show that the one-argument execute, which opens its own AX connection,
            // closed it after both the UPDATE and the SELECT.
            assertEquals(before, IntegrationAX.execute(ax, sessions).get(0).get("N"));
            // Reading the new name through a different connection shows that the UPDATE was
            // committed.
            assertEquals("new", IntegrationAX.execute(ax, "SELECT ItemName FROM WfwInventTableView_Bon WHERE ItemId = 'IAX-5'").get(0).get("ItemName"));
        }
    }
}
