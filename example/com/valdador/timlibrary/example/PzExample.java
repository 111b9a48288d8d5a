package com.valdador.timlibrary.example;

import com.valdador.timlibrary.integrations.IntegrationAX;
import com.valdador.timlibrary.pzmodule.PzManager;
import com.valdador.timlibrary.pzmodule.entities.Pz;
import com.valdador.timlibrary.pzmodule.entities.PzDetails;

import java.sql.Connection;

import standin.StandInServer;

/**
 * Does the host's part as a process script would: reads a PZ with its lines from AX by supplier code and
 * awizo number, saves it in the internal database and prints it as read back by its natural id.
 * Runs against the stand-ins of stubs/, with the example data of ax-example-data.sql.
 */
public class PzExample {

    public static void main(String[] args) throws Exception {
        // With no arguments the example uses the supplier and awizo of the example data.
        String supplierCode = args.length > 0 ? args[0] : "D0001";
        String awizoNumber = args.length > 1 ? args[1] : "AW/2026/001";
        StandInServer.start();
        Pz pz;
        // The AX connection is closed before saving, so the PZ must be fully read inside this
        // block.
        try (Connection ax = IntegrationAX.getConnectionWithAX()) {
            StandInServer.load(ax, "/ax-example-data.sql");
            pz = PzManager.getPzByDocNumber(supplierCode, awizoNumber, ax);
        }
        // A null PZ means AX had no lines, so nothing is saved.
        if (pz == null) {
            System.out.println("AX has no lines of awizo " + awizoNumber + " of supplier " + supplierCode);
            return;
        }
        PzManager.addPzToInternallDB(pz);
        // The natural id takes the awizo number first and the supplier second, the reverse of the
        // AX lookup above.
        Pz saved = PzManager.getPzByNaturalid(awizoNumber, supplierCode);
        System.out.println("PZ " + saved.getNrdokumentuPz() + ", supplier " + saved.getNrDostawcy() + " (id " + saved.getPzId() + ")");
        for (PzDetails line : saved.getPzDetails()) {
            System.out.println("  " + line.getNrIndeksu() + "  " + line.getNazwaTowaru() + "  quantity " + line.getIlosc()
                    + "  price " + line.getCena() + "  value " + line.getWartosc());
        }
    }
}
