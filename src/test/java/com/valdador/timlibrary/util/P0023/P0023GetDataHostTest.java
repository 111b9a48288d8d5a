/*
 * Tests P0023GetData's host-side queries: users and org units found through positions and roles,
 * the transaction number generator, and process searches by index values. @BeforeAll inserts three
 * users, two units, three roles, three positions, a pm_idx_probdo index table and three processes.
 * A position belongs to a unit by symbol and to roles through pm_position_roles, while each role
 * carries a package and a role name. Units are named in queries by their name, such as Zakupy, not
 * by their symbol.
 */
package com.valdador.timlibrary.util.P0023;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdador.pwfl.workflow.process.ProcessState;
import com.valdador.timlibrary.StandInData;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostDatabase;

/** h.u1 is a buyer (kupiec of probdo) in Zakupy, h.u2 a storekeeper in Zakupy, h.u3 a buyer of probdo and of other in Magazyn. */
class P0023GetDataHostTest {

    @BeforeAll
    static void data() throws Exception {
        StandInData.start();
        for (String user : new String[] {"h.u1", "h.u2", "h.u3"}) {
            HostDatabase.update("INSERT INTO pm_users (user_name, full_name) VALUES (?, ?)", user, "User " + user);
        }
        HostDatabase.update("INSERT INTO pm_org_units (symbol, name) VALUES (?, ?), (?, ?)", "OU-A", "Zakupy", "OU-B", "Magazyn");
        // Role 1001 is kupiec of probdo, 1002 is kupiec of other, and 1003 is magazynier of
        // probdo.
        HostDatabase.update("INSERT INTO pm_roles (id, package_id, process_def_id, role_id) VALUES (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
                1001, "probdo", "probdo", "kupiec", 1002, "other", "other", "kupiec", 1003, "probdo", "probdo", "magazynier");
        HostDatabase.update("INSERT INTO pm_positions (id, ou_symbol, user_name) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
                2001, "OU-A", "h.u1", 2002, "OU-A", "h.u2", 2003, "OU-B", "h.u3");
        // Position 2001 (h.u1, OU-A) holds 1001, 2002 (h.u2, OU-A) holds 1003, and 2003 (h.u3,
        // OU-B) holds both 1001 and 1002.
        HostDatabase.update("INSERT INTO pm_position_roles (position_id, role_id) VALUES (?, ?), (?, ?), (?, ?), (?, ?)",
                2001, 1001, 2002, 1003, 2003, 1001, 2003, 1002);
        HostDatabase.update("CREATE TABLE pm_idx_probdo (process_id VARCHAR(100), nr_faktury VARCHAR(100), dostawca VARCHAR(100))");
        // p1 and p3 share the invoice number but not the supplier, while p2 is ACME with another
        // invoice.
        HostDatabase.update("INSERT INTO pm_idx_probdo VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
                "p1", "FV 1/2026", "ACME", "p2", "FV 2/2026", "ACME", "p3", "FV 1/2026", "Other");
        // p2 is the only closed process.
        HostDatabase.update("INSERT INTO pm_processes (process_id, package_id, process_def_id, state) VALUES (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
                "p1", "probdo", "probdo_wp", "OPEN_RUNNING", "p2", "probdo", "probdo_wp", "CLOSED_COMPLETED", "p3", "probdo", "probdo_wp", "OPEN_RUNNING");
    }

    @Test
    void usersOfAnOuHoldingARole() throws Exception {
        // h.u2 is also in Zakupy but holds magazynier, so only h.u1 is returned.
        assertEquals(List.of("h.u1"), P0023GetData.getUserInOUByRole("Zakupy", "kupiec"));
    }

    @Test
    void ousWithAPositionHoldingARole() {
        // kupiec is held by positions in both units, and magazynier only by h.u2's position in
        // Zakupy.
        assertEquals(Set.of("Zakupy", "Magazyn"), P0023GetData.GetAllOUWithPosition("kupiec"));
        assertEquals(Set.of("Zakupy"), P0023GetData.GetAllOUWithPosition("magazynier"));
    }

    @Test
    void usersOfAnOuWithARoleOfAPackage() {
        // The package narrows the role: h.u3 holds kupiec of other in Magazyn. In Zakupy, h.u1's
        // kupiec belongs to probdo, so that unit gives an empty list, and an unknown unit gives an
        // empty list too.
        assertEquals(List.of("h.u3"), P0023GetData.GetUserInOUWithPosition("Magazyn", "kupiec", "other"));
        assertEquals(List.of(), P0023GetData.GetUserInOUWithPosition("Zakupy", "kupiec", "other"));
        assertEquals(List.of(), P0023GetData.GetUserInOUWithPosition("Nieznany", "kupiec", "probdo"));
    }

    @Test
    void nextTransactionNumbers() {
        // Each call moves the number on by one: the first call gives ...0001 and the next gives
        // ...0002.
        assertEquals("0100000000000001", P0023GetData.GenerateNextNr());
        assertEquals("0100000000000002", P0023GetData.GenerateNextNr());
    }

    @Test
    void processIndexSearchIgnoresCaseAndSpaces() throws Exception {
        // A LinkedHashMap keeps the blank key between the two real ones, and the blank key is
        // skipped.
        HashMap<String, String> indexes = new LinkedHashMap<>();
        // "fv1/2026" matches "FV 1/2026" because case and spaces are ignored. Together with "acme"
        // this leaves p1: p3 fails on supplier and p2 on invoice number.
        indexes.put("nr_faktury", "fv1/2026");
        indexes.put(" ", "skipped");
        indexes.put("dostawca", "acme");
        List<HashMap<String, String>> rows = P0023GetData.searchProcess(indexes, "probdo_wp");
        assertEquals(1, rows.size());
        // The process id comes back under the upper-case key PROCESS_ID.
        assertEquals("p1", rows.get(0).get("PROCESS_ID"));
    }

    @Test
    void processesByIndexValuesInAState() throws Exception {
        HashMap<String, Object> indexes = new HashMap<>(Map.of("dostawca", "ACME"));
        // p1 and p2 are both ACME, but only p1 is OPEN_RUNNING.
        assertEquals(List.of("p1"), P0023GetData.SearchProces(indexes, "probdo_wp", ProcessState.OPEN_RUNNING));
    }
}
