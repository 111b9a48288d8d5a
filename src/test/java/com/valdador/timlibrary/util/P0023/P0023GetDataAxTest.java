/*
 * Tests P0023GetData's AX lookups for suppliers, bank accounts, archived invoices and delivery
 * slips, cost codes, receptions and articles, as well as its date and rounding helpers. @BeforeAll
 * fills the AX views once, adds one host user so that a buyer's login can be matched, and opens
 * the static connection that the tests share. Most lookups also have a company variant, where G1
 * holds the data and G2 must give an empty result. Results are maps keyed by supplier code or
 * lists of rows, with string values.
 */
package com.valdador.timlibrary.util.P0023;

import static com.valdador.timlibrary.StandInData.ax;
import static com.valdador.timlibrary.StandInData.day;
import static com.valdador.timlibrary.StandInData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.timlibrary.StandInData;
import com.valdador.timlibrary.integrations.IntegrationAX;

import java.sql.Connection;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostDatabase;

/** Suppliers S-GD1 (buyer akowalska, a host user) and S-GD2 (buyer nobody) in company G1. */
class P0023GetDataAxTest {
    /**
     * The suppliers are given as rows under the KOD_DOSTAWCY key, in the shape the lookups take.
     */
    private static final List<Map<String, String>> SUPPLIERS = List.of(Map.of("KOD_DOSTAWCY", "S-GD1"), Map.of("KOD_DOSTAWCY", "S-GD2"));
    private static Connection ax;

    @BeforeAll
    static void data() throws Exception {
        StandInData.start();
        ax = IntegrationAX.getConnectionWithAX();
        // The host user TIMSA/akowalska matches AX login akowalska, and BRANZYSTA returns the host
        // name. The login "nobody" matches no host user and gives "".
        HostDatabase.update("INSERT INTO pm_users (user_name, full_name) VALUES (?, ?)", "TIMSA/akowalska", "Anna Kowalska");
        ax("WfwVendTableView_Bon", "AccountNum, Name, UserLogin, PaymTermId, PaymModeId, Currency, City, ZipCode, Street, VATNum, COMPANY",
                row("S-GD1", "Dostawca 1", "akowalska", "30D", "PRZ", "PLN", "Wroclaw", "50-001", "Prosta 1", "895-000-11-22", "G1"),
                row("S-GD2", "Dostawca 2", "nobody", "14D", "PRZ", "EUR", "Opole", "45-001", "Krzywa 2", "754-000-33-44", "G1"));
        // S-GD1 has two accounts. The one expected first, ALIOR with PL01, is the second inserted,
        // so the pick does not follow insertion order.
        ax("WfwVendBankAccountView_Bon", "VendAccount, BankAccountId, BankAccountNumber, COMPANY",
                row("S-GD1", "MBANK", "PL02", "G1"), row("S-GD1", "ALIOR", "PL01", "G1"), row("S-GD2", "PKO", "PL03", "G1"));
        // F/1 and F/2 fall on day(-5) and F/Y on the day before today. Only K1 has a customer row,
        // so F/2's customer name and NIP come back empty.
        ax("WfwCustInvoiceJourView_Bon", "InvoiceId, InvoiceDate, CustAccount, SiteTIM, DueDate, NetAmount, GrossAmount",
                row("F/1", day(-5), "K1", "WRO", day(9), 100, 123), row("F/2", day(-5), "K9", "WRO", day(9), 10, 12.3),
                row("F/Y", day(-1), "K1", "KRK", day(13), 1, 1.23));
        // The slips mirror the invoices by day and customer. For W12345 the test expects "23" as
        // the sales branch, and for the others it expects the InventLocationId.
        ax("WfwCustPackingSlipJourView_Bon", "PackingSlipId, DeliveryDate, CustAccount, CreatedBy, InvoiceId, InventLocationId",
                row("WZ/1", day(-5), "K1", "jan", "F/1", "WRO"), row("W12345", day(-5), "K9", "jan", "F/2", "WRO"),
                row("WZ/Y", day(-1), "K1", "jan", "F/Y", "KRK"));
        ax("tim.LM_CustVendTableView", "CustAccountNum, CustName, NIP", row("K1", "Klient 1", "111"));
        // Each code is in a different company, so the call without a company returns both.
        ax("tim.Wfw_AddChargeCodes", "MARKUPCODE, TXT, COMPANY", row("TRANS", "Transport", "G1"), row("UBEZP", "Ubezpieczenie", "G2"));
        ax("WfwAwizoTableView_Bon", "AwizoNum, VendAccount, DeliveryDate, InventLocationId, COMPANY", row("AW/GD/1", "S-GD1", day(-1), "POZ", "G1"));
        ax("WfwInventTableView_Bon", "ItemId, ItemName, COMPANY", row("GD-ART", "Artykul", "G1"));
    }

    @AfterAll
    static void close() throws Exception {
        ax.close();
    }

    @Test
    void supplierDetailsKeepOnlyABuyerWhoIsAHostUser() throws Exception {
        // Keys are supplier codes, and each entry holds the buyer, currency and the other supplier
        // fields.
        Map<String, Map<String, String>> details = P0023GetData.getSupplierDetails(ax, SUPPLIERS);
        assertEquals("TIMSA/akowalska", details.get("S-GD1").get("BRANZYSTA"));
        assertEquals("", details.get("S-GD2").get("BRANZYSTA"));
        assertEquals("PLN", details.get("S-GD1").get("WALUTA"));
        // With company G1 the unmatched buyer still comes back as "".
        assertEquals("", P0023GetData.getSupplierDetails(ax, SUPPLIERS, "G1").get("S-GD2").get("BRANZYSTA"));
        assertTrue(P0023GetData.getSupplierDetails(ax, SUPPLIERS, "G2").isEmpty());
    }

    @Test
    void supplierAdress() throws Exception {
        assertEquals("50-001", P0023GetData.getSupplierAdress(ax, SUPPLIERS).get("S-GD1").get("KOD"));
        assertEquals("Opole", P0023GetData.getSupplierAdress(ax, SUPPLIERS, "G1").get("S-GD2").get("MIASTO"));
        assertTrue(P0023GetData.getSupplierAdress(ax, SUPPLIERS, "G2").isEmpty());
    }

    @Test
    void supplierNipByCode() throws Exception {
        assertEquals("754-000-33-44", P0023GetData.getSupplierNipByCode(ax, SUPPLIERS).get("S-GD2").get("NIP"));
        assertEquals(2, P0023GetData.getSupplierNipByCode(ax, SUPPLIERS, "G1").size());
        assertTrue(P0023GetData.getSupplierNipByCode(ax, SUPPLIERS, "G2").isEmpty());
    }

    @Test
    void supplierDataByCode() throws Exception {
        // ULICA2 holds the street.
        assertEquals("Prosta 1", P0023GetData.getSupplierDataByCode(ax, "S-GD1").get(0).get("ULICA2"));
        assertEquals("895-000-11-22", P0023GetData.getSupplierDataByCode(ax, "S-GD1", "G1").get(0).get("NIP"));
        assertTrue(P0023GetData.getSupplierDataByCode(ax, "S-GD1", "G2").isEmpty());
    }

    @Test
    void supplierDataByNipWithoutDashes() throws Exception {
        // The NIP is given without dashes and still matches the stored 895-000-11-22.
        assertEquals("S-GD1", P0023GetData.getSupplierDataByNip(IntegrationAX.getConnectionWithAX(), "8950001122").get(0).get("KOD_DOSTAWCY"));
        assertEquals(1, P0023GetData.getSupplierDataByNip(IntegrationAX.getConnectionWithAX(), "8950001122", "G1").size());
        assertTrue(P0023GetData.getSupplierDataByNip(IntegrationAX.getConnectionWithAX(), "8950001122", "G2").isEmpty());
    }

    @Test
    void storekeeperBySupplierCode() throws Exception {
        // Returns the AX login itself, without the TIMSA/ prefix that BRANZYSTA carries.
        assertEquals(Set.of("akowalska"), P0023GetData.getStorekeeperBySupplierCode("S-GD1"));
    }

    @Test
    void accountNumberBySupplierCode() throws Exception {
        // Both bank rows of S-GD1 come back.
        assertEquals(2, P0023GetData.getAccountNumberBySupplierCode("S-GD1").size());
        assertEquals(2, P0023GetData.getAccountNumberBySupplierCode("S-GD1", "G1").size());
        assertTrue(P0023GetData.getAccountNumberBySupplierCode("S-GD1", "G2").isEmpty());
    }

    @Test
    void firstActiveAccountForSuppliers() throws Exception {
        // One first account is returned per supplier: PL01 for S-GD1 and PL03, the only one, for
        // S-GD2.
        Map<String, Map<String, String>> first = P0023GetData.getFirstActiveAccountForSuppliers(ax, "doc", SUPPLIERS);
        assertEquals("PL01", first.get("S-GD1").get("KONTO_BANKOWE"));
        assertEquals("PL03", first.get("S-GD2").get("KONTO_BANKOWE"));
        Map<String, Map<String, String>> firstOfG1 = P0023GetData.getFirstActiveAccountForSuppliers(ax, "doc", SUPPLIERS, "G1");
        assertEquals("ALIOR", firstOfG1.get("S-GD1").get("NAZWA_BANKU"));
        assertEquals("PKO", firstOfG1.get("S-GD2").get("NAZWA_BANKU"));
        assertTrue(P0023GetData.getFirstActiveAccountForSuppliers(ax, "doc", SUPPLIERS, "G2").isEmpty());
    }

    @Test
    void archInvoiceDataOfADayWithTheCustomerMergedIn() throws Exception {
        // The day is given as an ISO date string. Two invoices fall on day(-5), and F/Y is left
        // out.
        List<Map<String, String>> invoices = P0023GetData.getArchInvoiceData(ax, day(-5).toString());
        assertEquals(2, invoices.size());
        for (Map<String, String> invoice : invoices) {
            // The customer of F/1 is K1, so its name and NIP are merged in; F/2's customer K9 has
            // no row and gets "".
            boolean known = invoice.get("Nr faktury").equals("F/1");
            assertEquals(known ? "Klient 1" : "", invoice.get("Kontrahent"));
            assertEquals(known ? "111" : "", invoice.get("Nip"));
        }
        // A null date means the day before today, which leaves F/Y from branch KRK.
        List<Map<String, String>> yesterday = P0023GetData.getArchInvoiceData(ax, null);
        assertEquals(1, yesterday.size());
        assertEquals("KRK", yesterday.get(0).get("Oddział TIM"));
    }

    @Test
    void archWzDataOfADay() throws Exception {
        List<Map<String, String>> slips = P0023GetData.getArchWzData(ax, day(-5).toString());
        assertEquals(2, slips.size());
        for (Map<String, String> slip : slips) {
            // W12345 belongs to K9, so it has no customer name.
            boolean w = slip.get("Numer WZ").equals("W12345");
            assertEquals(w ? "23" : "WRO", slip.get("Nr OH sprzedazy"));
            assertEquals(w ? "" : "Klient 1", slip.get("Kontrahent"));
        }
        // A null date selects WZ/Y, whose customer K1 brings in NIP 111.
        List<Map<String, String>> yesterday = P0023GetData.getArchWzData(ax, null);
        assertEquals(1, yesterday.size());
        assertEquals("111", yesterday.get(0).get("Nip"));
    }

    @Test
    void costsTypeAndDescription() throws Exception {
        assertEquals(2, P0023GetData.getCostsType(ax).size());
        // With company G2 only the UBEZP code comes back, as a row with KOSZTY and OPIS.
        assertEquals(List.of(Map.of("KOSZTY", "UBEZP", "OPIS", "Ubezpieczenie")), P0023GetData.getCostsType(ax, "G2"));
        assertEquals("Transport", P0023GetData.getCostsDescritpion(ax, "TRANS"));
        assertEquals("Transport", P0023GetData.getCostsDescritpion(ax, "TRANS", "G1"));
        // A code not found in the company gives "" rather than null.
        assertEquals("", P0023GetData.getCostsDescritpion(ax, "TRANS", "G2"));
    }

    @Test
    void receptionForPz() throws Exception {
        // The spaces around the awizo number are ignored, and the reception is the
        // InventLocationId, POZ.
        assertEquals("POZ", P0023GetData.getReceptionForPz(ax, " AW/GD/1 ", "S-GD1"));
        assertEquals("POZ", P0023GetData.getReceptionForPz(ax, "AW/GD/1", "S-GD1", "G1"));
        assertEquals("", P0023GetData.getReceptionForPz(ax, "AW/GD/1", "S-GD1", "G2"));
    }

    @Test
    void articleNameByCode() throws Exception {
        // The map holds exactly two keys, the code and the name.
        assertEquals(Map.of("KOD_PRODUKTU", "GD-ART", "NAZWA", "Artykul"), P0023GetData.getArticleNameByCode(ax, "GD-ART"));
        assertEquals("Artykul", P0023GetData.getArticleNameByCode(ax, "GD-ART", "G1").get("NAZWA"));
        assertTrue(P0023GetData.getArticleNameByCode(ax, "GD-ART", "G2").isEmpty());
    }

    @Test
    void dateAndRoundingHelpers() {
        // modyfiCurrentDate adds the given number of days to today and returns an ISO date, so -30
        // gives 30 days back.
        assertEquals(LocalDate.now().minusDays(30).toString(), P0023GetData.modyfiCurrentDate(-30));
        // 12.3456 rounded to 2 places gives 12.35, and null gives 0.0.
        assertEquals(12.35, P0023GetData.round(12.3456, 2));
        assertEquals(0.0, P0023GetData.round(null, 2));
    }
}
