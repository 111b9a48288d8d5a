/*
 * Tests PzManager's save, read, update and delete of Pz headers, their PzDetails lines and
 * AdoptionDetails in the internal database, as well as how it reads the days-back setting. Each
 * test uses its own document numbers and suppliers, because saving a second Pz with the same
 * document number and supplier throws. HostDatabase runs plain SQL to check that rows are gone and
 * to change the configuration table.
 */
package com.valdador.timlibrary.pzmodule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.timlibrary.StandInData;
import com.valdador.timlibrary.pzmodule.entities.AdoptionDetails;
import com.valdador.timlibrary.pzmodule.entities.Pz;
import com.valdador.timlibrary.pzmodule.entities.PzDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Hibernate;
import org.hibernate.exception.ConstraintViolationException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostDatabase;

class PzManagerInternalTest {

    @BeforeAll
    static void start() throws Exception {
        StandInData.start();
    }

    /**
     * Builds a line tied to pz. The strings "2" and "3.5" multiply to the value "7.0" read back
     * later, and false is the flag that isPodlaczona returns.
     */
    private static PzDetails line(String item, Pz pz) {
        return new PzDetails("", pz.getNrdokumentuPz(), "", item, "ZAM/1", "1", "2", "3.5", "name " + item, false, pz);
    }

    /**
     * Saves a header with no lines, optionally tagged with a process id, and returns it with its
     * id set.
     */
    private static Pz stored(String document, String supplier, String processId) {
        Pz pz = new Pz(document, supplier);
        pz.setProcessId(processId);
        PzManager.addPzToInternallDB(pz);
        return pz;
    }

    @Test
    void pzIsSavedReadChangedAndRemovedWithItsLines() {
        Pz pz = new Pz("PZ/I/1", "S-I1");
        // Mutable copies are passed so that the entity can hold and change its own collections.
        pz.setOtherProcessIds(new HashSet<>(Set.of("proc-2", "proc-3")));
        pz.setPzDetails(new ArrayList<>(List.of(line("A", pz), line("B", pz))));
        // The save also stores both lines and the other process ids, and returns the new id.
        Long id = PzManager.addPzToInternallDB(pz);

        Pz read = PzManager.getPzByIdFromInternallDB(id);
        assertEquals("PZ/I/1", read.getNrdokumentuPz());
        assertEquals(2, read.getPzDetails().size());
        assertEquals(Set.of("proc-2", "proc-3"), read.getOtherProcessIds());
        // getPzById must hand back a fully loaded entity, so the supplier and the lines can be
        // read from it directly.
        Pz proxy = PzManager.getPzById(id);
        assertTrue(Hibernate.isInitialized(proxy));
        assertEquals("S-I1", proxy.getNrDostawcy());
        assertEquals("7.0", proxy.getPzDetails().get(0).getWartosc());
        assertEquals(2, PzManager.getAllPzDetails(id).size());

        read.setProcessId("proc-9");
        // The update returns the id of the updated row, which is the same id.
        assertEquals(id, PzManager.updatePzInInternallDB(read));
        assertEquals("proc-9", PzManager.getPzByIdFromInternallDB(id).getProcessId());

        // A second Pz with the same document number and supplier breaks the uniqueness constraint.
        assertThrows(ConstraintViolationException.class, () -> PzManager.addPzToInternallDB(new Pz("PZ/I/1", "S-I1")));

        PzManager.removePzFromInternallDB(read);
        assertNull(PzManager.getPzByIdFromInternallDB(id));
        // Removing the header also removes its lines, so no PM_P0023PzDetails row with this PZ_ID
        // remains.
        assertTrue(HostDatabase.query("SELECT id FROM PM_P0023PzDetails WHERE PZ_ID = ?", rs -> rs.getLong(1), id).isEmpty());
    }

    @Test
    void pzDetailsAreSavedAndRemovedAlone() {
        Long id = stored("PZ/I/2", "S-I2", null).getPzId();
        // A line is attached to the Pz read back by id and saved on its own, with the flag set to
        // true this time.
        PzDetails detail = new PzDetails("", "PZ/I/2", "", "C", "ZAM/1", "1", "2", "3.5", "name C", true, PzManager.getPzByIdFromInternallDB(id));
        PzManager.savePzDetailsInDB(detail);
        assertEquals("C", PzManager.getAllPzDetails(id).get(0).getNrIndeksu());
        assertTrue(PzManager.getAllPzDetails(id).get(0).isPodlaczona());
        // Deleting the line alone leaves the header in place with no lines.
        PzManager.removePzDetailsFromInternallDB(detail);
        assertTrue(PzManager.getAllPzDetails(id).isEmpty());
    }

    @Test
    void pzIsFoundByExampleAndByNaturalId() {
        stored("PZ/F/1", "S-F", "F-proc");
        stored("PZ/F/2", "S-F", "F-proc");
        stored("PZ/F/3", "S-F", "other");
        // An empty Pz with only the supplier and the process id set acts as an example. Of the
        // three stored rows, only PZ/F/1 and PZ/F/2 match both fields.
        Pz example = new Pz();
        example.setNrDostawcy("S-F");
        example.setProcessId("F-proc");
        assertEquals(2, PzManager.getPzByParamFromInternallDB(example).size());
        assertEquals("other", PzManager.getPzByNaturalid("PZ/F/3", "S-F").getProcessId());
        // An unknown document number gives null.
        assertNull(PzManager.getPzByNaturalid("PZ/F/9", "S-F"));
    }

    @Test
    void adoptionDetailsAreAddedReadAndChanged() {
        AdoptionDetails details = new AdoptionDetails("N1", "R1", "L1", "E1");
        Long id = PzManager.addAdoptionDetailsToInternallDB(details);
        // The returned id is the generated key, so it is above zero.
        assertTrue(id > 0);
        AdoptionDetails read = PzManager.getAdoptionDetailsById(id);
        assertEquals("E1", read.getElement());
        read.setEndedPzNumber("PZK/1");
        // The update returns the same id, and the new ended number is read back.
        assertEquals(id, PzManager.updateAdoptionDetails(read));
        assertEquals("PZK/1", PzManager.getAdoptionDetailsById(id).getEndedPzNumber());
    }

    @Test
    void numberOfDaysBackIsNeverPositive() {
        try {
            // The stored "30" comes back as -30 and a stored "-7" stays -7, while a missing key
            // gives 0.
            assertEquals(-30, PzManager.getNumberOfDaysBack());
            HostDatabase.update("UPDATE pm_cust_tabela_konfiguracyjna SET wartosc = ? WHERE klucz = ?", "-7", "liczba_dni_wstecz");
            assertEquals(-7, PzManager.getNumberOfDaysBack());
            HostDatabase.update("DELETE FROM pm_cust_tabela_konfiguracyjna WHERE klucz = ?", "liczba_dni_wstecz");
            assertEquals(0, PzManager.getNumberOfDaysBack());
        } finally {
            // MERGE with KEY re-creates the row after the DELETE, and the finally block restores
            // "30" even when an assertion fails.
            HostDatabase.update("MERGE INTO pm_cust_tabela_konfiguracyjna (klucz, wartosc) KEY (klucz) VALUES (?, ?)", "liczba_dni_wstecz", "30");
        }
    }
}
