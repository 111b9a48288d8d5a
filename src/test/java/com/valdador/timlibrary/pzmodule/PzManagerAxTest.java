/*
 * Tests PzManager's read-only AX queries on awizo lines, awizo headers, items and packing slips,
 * all of them for supplier S-PZ in company C1. The @BeforeAll method inserts the data once and
 * opens the static connection ax, which all tests share and @AfterAll closes. Most queries are
 * called in up to three forms: with no connection, with ax, and with ax plus a company code. C1
 * must give the same result as the plain form, while C2 has no rows and must give null, an empty
 * set or list, or the exception asserted. Amounts are compared as strings, such as "2.5" for
 * quantity 2 times price 1.25.
 */
package com.valdador.timlibrary.pzmodule;

import static com.valdador.timlibrary.StandInData.ax;
import static com.valdador.timlibrary.StandInData.day;
import static com.valdador.timlibrary.StandInData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.timlibrary.StandInData;
import com.valdador.timlibrary.integrations.IntegrationAX;
import com.valdador.timlibrary.pzmodule.entities.AdoptionDetails;
import com.valdador.timlibrary.pzmodule.entities.Pz;
import com.valdador.timlibrary.pzmodule.entities.PzDetails;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Supplier S-PZ in company C1: awizo AW/PZ/1 (three lines, slip PZK/1), AW/PZ/2 (slip PZK/2), AW/PZ/Z (a zero line), AW/PZ/OLD (delivered 40 days ago). */
class PzManagerAxTest {
    private static Connection ax;

    @BeforeAll
    static void data() throws Exception {
        StandInData.start();
        ax = IntegrationAX.getConnectionWithAX();
        // Row 102 has no PurchLineNum and row 103 has no Price; assertLines expects 103's missing
        // price to read as "0.0". Row 104's quantity of 0 is what makes checkAdmittedToMagazine
        // return false for AW/PZ/Z.
        ax("WfwAwizoLineView_Bon", "RecordId, AwizoNum, VendAccount, ItemId, Qty, Price, PurchId, PurchLineNum, COMPANY",
                row(101, "AW/PZ/1", "S-PZ", "IT-1", 2, 1.25, "ZAM/PZ", 1, "C1"),
                row(102, "AW/PZ/1", "S-PZ", "IT-2", 3, 2.00, "ZAM/PZ", null, "C1"),
                row(103, "AW/PZ/1", "S-PZ", "IT-3", 1, null, "ZAM/PZ", 3, "C1"),
                row(104, "AW/PZ/Z", "S-PZ", "IT-1", 0, 1.25, "ZAM/PZ", 1, "C1"),
                row(105, "AW/PZ/OLD", "S-PZ", "IT-1", 1, 1.25, "ZAM/OLD", 1, "C1"));
        // Only AW/PZ/1 and AW/PZ/OLD get a header. AW/PZ/OLD is dated 40 days back, and its lookup
        // with a document number must return null.
        ax("WfwAwizoTableView_Bon", "AwizoNum, VendAccount, DeliveryDate, InventLocationId, COMPANY",
                row("AW/PZ/1", "S-PZ", day(-1), "WRO", "C1"), row("AW/PZ/OLD", "S-PZ", day(-40), "WRO", "C1"));
        // Only IT-1 and IT-2 get item names; assertLines reads "Item one" for the first line of
        // AW/PZ/1.
        ax("WfwInventTableView_Bon", "ItemId, ItemName, COMPANY", row("IT-1", "Item one", "C1"), row("IT-2", "Item two", "C1"));
        // PZK/2 belongs to AW/PZ/2, which has no awizo lines, so the ended-number lookup for
        // AW/PZ/1 must return PZK/1 alone.
        ax("WfwVendPackingSlipByAwizoView_Bon", "PackingSlipId, AwizoNum, VendAccount, DeliveryDate, COMPANY",
                row("PZK/1", "AW/PZ/1", "S-PZ", day(-1), "C1"), row("PZK/2", "AW/PZ/2", "S-PZ", day(-1), "C1"),
                row("PZK/Z", "AW/PZ/Z", "S-PZ", day(-1), "C1"));
        // The slip lines are where getEndedPzData gets its figures. PZK/1 totals 2 × 1.25 + 3 ×
        // 2.00 = 2.5 + 6.0 = 8.5. PZK/2 totals 4 × 2.50 = 10.0, with reception KRK and date
        // day(-2).
        ax("WfwVendPackingSlipTransView_Bon", "PackingSlipId, VendAccount, ItemId, Qty, Price, DeliveryDate, InventLocationId, COMPANY",
                row("PZK/1", "S-PZ", "IT-1", 2, 1.25, day(-1), "WRO", "C1"), row("PZK/1", "S-PZ", "IT-2", 3, 2.00, day(-1), "WRO", "C1"),
                row("PZK/2", "S-PZ", "IT-1", 4, 2.50, day(-2), "KRK", "C1"));
    }

    @AfterAll
    static void close() throws Exception {
        ax.close();
    }

    /**
     * Shared check for the three lines of AW/PZ/1, in the order of their RecordIds. The first line
     * is worth 2 × 1.25 = "2.5", the second 3 × 2.00 = "6.0", and the third has no price, so its
     * price reads "0.0".
     */
    private static void assertLines(Pz pz) {
        List<PzDetails> lines = pz.getPzDetails();
        assertEquals(3, lines.size());
        assertEquals("Item one", lines.get(0).getNazwaTowaru());
        assertEquals("2.5", lines.get(0).getWartosc());
        assertEquals("6.0", lines.get(1).getWartosc());
        assertEquals("0.0", lines.get(2).getCena());
    }

    @Test
    void pzByDocNumber() throws Exception {
        // The two-argument form takes no connection and opens its own.
        assertLines(PzManager.getPzByDocNumber("S-PZ", "AW/PZ/1"));
        // The lower-case awizo number still matches, so the lookup ignores case.
        assertLines(PzManager.getPzByDocNumber("S-PZ", "aw/pz/1", ax));
        // An awizo with no lines gives null rather than an empty Pz.
        assertNull(PzManager.getPzByDocNumber("S-PZ", "AW/PZ/NONE", ax));
        // In the four-argument form the third argument becomes the Pz document number, and the
        // awizo number moves to fourth place.
        Pz pz = PzManager.getPzByDocNumber("S-PZ", "DOC-1", "AW/PZ/1", ax);
        assertEquals("DOC-1", pz.getNrdokumentuPz());
        assertLines(pz);
        assertNull(PzManager.getPzByDocNumber("S-PZ", "DOC-1", "AW/PZ/OLD", ax));
        assertLines(PzManager.getPzByDocNumber("S-PZ", "DOC-1", "AW/PZ/1", ax, "C1"));
        // In company C2 the same awizo is not found, so the result is null.
        assertNull(PzManager.getPzByDocNumber("S-PZ", "DOC-1", "AW/PZ/1", ax, "C2"));
    }

    @Test
    void pzNumberByOrder() throws Exception {
        // The result is a set, so the three ZAM/PZ lines of AW/PZ/1 collapse into one entry.
        // AW/PZ/OLD is left out because its line belongs to order ZAM/OLD.
        assertEquals(Set.of("AW/PZ/1", "AW/PZ/Z"), PzManager.getPzNumberByOrder("ZAM/PZ", ax));
        assertEquals(Set.of("AW/PZ/1", "AW/PZ/Z"), PzManager.getPzNumberByOrder("ZAM/PZ", ax, "C1"));
        assertEquals(Set.of(), PzManager.getPzNumberByOrder("ZAM/PZ", ax, "C2"));
    }

    @Test
    void indeksCode() throws Exception {
        // The call returns the set of matching item codes for the supplier.
        assertEquals(Set.of("IT-2"), PzManager.getIndeksCode("S-PZ", "IT-2", ax));
        assertEquals(Set.of("IT-2"), PzManager.getIndeksCode("S-PZ", "IT-2", ax, "C1"));
        assertEquals(Set.of(), PzManager.getIndeksCode("S-PZ", "IT-2", ax, "C2"));
    }

    @Test
    void pzByIndeksCodeCarriesItsLine() throws Exception {
        // IT-2 appears only on slip PZK/1, so a single Pz comes back. Its number is the slip
        // number, while its detail's long document number holds the awizo number.
        List<Pz> found = PzManager.getPzByIndeksCode("S-PZ", "IT-2", ax);
        assertEquals(1, found.size());
        assertEquals("PZK/1", found.get(0).getNrdokumentuPz());
        assertEquals("AW/PZ/1", found.get(0).getPzDetails().get(0).getNrDokumentuLong());
        // The value is 3 × 2.00 = "6.0", taken from the IT-2 line.
        assertEquals("6.0", PzManager.getPzByIndeksCode("S-PZ", "IT-2", ax, "C1").get(0).getPzDetails().get(0).getWartosc());
        assertTrue(PzManager.getPzByIndeksCode("S-PZ", "IT-2", ax, "C2").isEmpty());
    }

    @Test
    void admittedToMagazineUnlessALineHasNoQuantity() throws Exception {
        assertTrue(PzManager.checkAdmittedToMagazine(ax, "S-PZ", "AW/PZ/1"));
        // AW/PZ/Z has a line with quantity 0, so it is not counted as admitted.
        assertFalse(PzManager.checkAdmittedToMagazine(ax, "S-PZ", "AW/PZ/Z"));
    }

    @Test
    void admittedDetails() throws Exception {
        // Two details match the two slip lines of PZK/1. getLine holds the reception WRO, and the
        // attached Pz carries the awizo number.
        List<AdoptionDetails> details = PzManager.getAdmittedDetails(ax, "S-PZ", "AW/PZ/1");
        assertEquals(2, details.size());
        assertEquals("WRO", details.get(0).getLine());
        assertEquals("AW/PZ/1", details.get(0).getPzId().getNrdokumentuPz());
        assertEquals(2, PzManager.getAdmittedDetails(ax, "S-PZ", "AW/PZ/1", "C1").size());
        // For C2 the call must throw NullPointerException rather than return an empty list.
        assertThrows(NullPointerException.class, () -> PzManager.getAdmittedDetails(ax, "S-PZ", "AW/PZ/1", "C2"));
    }

    @Test
    void endedPzNumber() throws Exception {
        // Only PZK/1 is linked to both AW/PZ/1 and S-PZ.
        assertEquals(Set.of("PZK/1"), PzManager.getEndedPzNumber(ax, "S-PZ", "AW/PZ/1"));
        assertEquals(Set.of("PZK/1"), PzManager.getEndedPzNumber(ax, "S-PZ", "AW/PZ/1", "C1"));
        assertEquals(Set.of(), PzManager.getEndedPzNumber(ax, "S-PZ", "AW/PZ/1", "C2"));
    }

    @Test
    void pzByNotCompletePzNumberCarriesItsLine() throws Exception {
        // The trailing % makes the number work as a prefix pattern. Each of the three lines of
        // AW/PZ/1 comes back as its own Pz holding exactly one detail. This method takes no
        // connection.
        List<Pz> found = PzManager.getPzByNotComplitePzNumber("S-PZ", "AW/PZ/1%");
        assertEquals(3, found.size());
        for (Pz pz : found) {
            assertEquals(1, pz.getPzDetails().size());
        }
        // The second result is the IT-2 line, worth 3 × 2.00 = "6.0".
        assertEquals("Item two", found.get(1).getPzDetails().get(0).getNazwaTowaru());
        assertEquals("6.0", found.get(1).getPzDetails().get(0).getWartosc());
        // The third line has no price, so its value is "0.0".
        assertEquals("0.0", found.get(2).getPzDetails().get(0).getWartosc());
        // A blank pattern matches nothing.
        assertTrue(PzManager.getPzByNotComplitePzNumber("S-PZ", " ").isEmpty());
    }

    @Test
    void endedPzDataValueIsEachSlipsOwn() throws Exception {
        // The result is keyed by slip number, and each entry holds VALUE, RECEPTION and DATE. The
        // empty element in the array is accepted without an error.
        Map<String, Map<String, String>> data = PzManager.getEndedPzData(ax, new String[] {"PZK/1", "", "PZK/2"}, "S-PZ");
        // 8.5 is PZK/1's own total. Summing across both slips would give 18.5, which this
        // assertion rules out.
        assertEquals("8.5", data.get("PZK/1").get("VALUE"));
        assertEquals("10.0", data.get("PZK/2").get("VALUE"));
        assertEquals("KRK", data.get("PZK/2").get("RECEPTION"));
        // DATE is the ISO form of the delivery date, for example LocalDate.toString.
        assertEquals(day(-2).toString(), data.get("PZK/2").get("DATE"));
        assertEquals("10.0", PzManager.getEndedPzData(ax, new String[] {"PZK/1", "PZK/2"}, "S-PZ", "C1").get("PZK/2").get("VALUE"));
        assertTrue(PzManager.getEndedPzData(ax, new String[] {"PZK/1"}, "S-PZ", "C2").isEmpty());
        // The single-number form returns the same map shape for one slip.
        assertEquals("8.5", PzManager.getEndedPzData(ax, "PZK/1", "S-PZ").get("PZK/1").get("VALUE"));
        assertEquals("8.5", PzManager.getEndedPzData(ax, "PZK/1", "S-PZ", "C1").get("PZK/1").get("VALUE"));
        assertTrue(PzManager.getEndedPzData(ax, "PZK/1", "S-PZ", "C2").isEmpty());
    }
}
