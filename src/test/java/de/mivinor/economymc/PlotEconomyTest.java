/*
 * Tests the plot economy admin menu and the automatic claim prices. start seeds a treasury of
 * 99999, players P0, P1 and so on with the given balances, and the given plot_economy.json. It
 * then opens admin mode and the plot economy menu as Admin.
 */
package de.mivinor.economymc;

import static de.mivinor.economymc.TestServer.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.mivinor.economymc.service.BalanceManager;
import de.mivinor.economymc.service.PlotEconomySettingsManager;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class PlotEconomyTest {
    private static MinecraftServer start(String settings, long... balances) throws Exception {
        StringBuilder json = new StringBuilder("{\"" + BalanceManager.TREASURY_ACCOUNT_ID + "\": {\"balance\": 99999}");
        for (int i = 0; i < balances.length; i++) json.append(", \"").append(TestServer.offline("P" + i)).append("\": {\"balance\": ").append(balances[i]).append("}");
        MinecraftServer server = TestServer.start("", "balances.json", json + "}", "plot_economy.json", settings);
        server.run("join Admin op");
        server.run("Admin /plotz");
        server.run("Admin click 15");
        server.run("Admin click 11");
        return server;
    }

    @Test
    void anAdminSetsClaimPricesSaleTaxAndAutomaticChunkPrices() throws Exception {
        // The tax starts at 99 so that the upper bound can be reached.
        MinecraftServer server = start("{\"saleTaxPercent\": 99}", 10000, 30000);
        for (String bad : new String[] {"abc", "0"}) {
            // Key 1 on slot 10 asks for a manual price; both abc and 0 are refused.
            expect(server, "Admin click 10 1", "[menu Admin] closed", "[to Admin] §eGib im Chat den neuen Preis ein:");
            expect(server, "Admin chat " + bad, "[to Admin] §cBitte gib einen positiven ganzen Preis ein.", "[menu Admin] §aGrundstuecks-Wirtschaft");
        }
        server.run("Admin click 10 1");
        expect(server, "Admin chat 250", "10: §fNormaler Claim-Preis: §a250 | §7Modus: §emanuell");
        // Recalculating keeps the manual normal price at 250 and gives the automatic capital price
        // 400 from balances of 10000 and 30000.
        expect(server, "Admin click 15", "[to Admin] §aDie automatischen Preise wurden neu berechnet.", "Claim-Preis: §a250 | §7Modus: §emanuell",
                "11: §fHauptstadt-Claim-Preis: §a400 | §7Modus: §aautomatisch");
        // A plain click switches the normal price back to automatic, and the next recalculation
        // sets it to 200.
        server.run("Admin click 10");
        expect(server, "Admin click 15", "10: §fNormaler Claim-Preis: §a200 | §7Modus: §aautomatisch");
        server.run("Admin click 12");
        // Two plain clicks take the tax from 99 to 100 and hold it at 100; key 1 then lowers it to
        // 99.
        expect(server, "Admin click 12", "12: §fVerkaufssteuer: §a100%");
        expect(server, "Admin click 12 1", "12: §fVerkaufssteuer: §a99%");
        expect(server, "Admin click 14", "[to Admin] §eSchreibe bestaetigen in den Chat");
        // Only the word bestaetigen confirms, so ja cancels and the switch stays off.
        expect(server, "Admin chat ja", "[to Admin] §7Abgebrochen", "14: §cAutomatische Chunk-Preise: aus");
        server.run("Admin click 14");
        expect(server, "Admin chat bestaetigen", "[to Admin] §aAutomatische Chunk-Preise: an", "14: §aAutomatische Chunk-Preise: an");
    }

    @Test
    void autoPricesFollowTheAverageBalanceAtStartAndTaxStaysAtZeroOrMore() throws Exception {
        // The normal price is manual at 5 and is kept; the capital price is automatic and is
        // already 2 at start from balances of 10 and 150, since autoChunkPrices is on.
        MinecraftServer server = start("{\"autoChunkPrices\": true, \"normalClaimPriceAuto\": false, \"normalClaimPrice\": 5, \"saleTaxPercent\": 1}", 10, 150);
        assertEquals(5, PlotEconomySettingsManager.normalClaimPrice());
        assertEquals(2, PlotEconomySettingsManager.capitalClaimPrice());
        server.run("Admin click 12 1");
        // A tax of 1 lowered twice stops at 0.
        expect(server, "Admin click 12 1", "12: §fVerkaufssteuer: §a0%");
        // A second server with automatic prices on and otherwise default settings reloads the
        // static settings and gives 200 and 400.
        start("{\"autoChunkPrices\": true}", 10000, 30000);
        assertEquals(200, PlotEconomySettingsManager.normalClaimPrice());
        assertEquals(400, PlotEconomySettingsManager.capitalClaimPrice());
    }
}
