/*
 * Tests the admin actions menus end to end through TestServer: paying from the treasury, creating
 * money, freezing and trade blocks, and removing accounts. Each test seeds balances.json with a
 * treasury of 500 and Bob at 100, plus any extra accounts and store files. It then joins an
 * operator named Admin and Bob, and opens the admin actions menu before the test body runs. The
 * expectations match German texts and slot numbers, so changing a layout or a translation breaks
 * them.
 */
package de.mivinor.economymc;

import static de.mivinor.economymc.TestServer.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mivinor.economymc.service.BalanceManager;
import de.mivinor.economymc.service.EconomyMCPlayerRestrictionManager;
import de.mivinor.economymc.service.NotificationManager;
import de.mivinor.economymc.service.ProfileTextureCacheManager;
import de.mivinor.economymc.service.TreasuryManager;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class AdminTest {
    private static final UUID BOB = TestServer.offline("Bob");

    /**
     * accounts is inserted inside the balances JSON object, so it must start with a comma or be
     * empty; storeFiles are file name and content pairs placed after the balances pair.
     */
    private static MinecraftServer start(String accounts, String... storeFiles) throws Exception {
        // Two extra slots hold the balances.json name and its content.
        String[] files = new String[storeFiles.length + 2];
        files[0] = "balances.json";
        files[1] = "{\"" + BalanceManager.TREASURY_ACCOUNT_ID + "\": {\"balance\": 500}, \"" + BOB + "\": {\"balance\": 100, \"name\": \"Bob\"}" + accounts + "}";
        System.arraycopy(storeFiles, 0, files, 2, storeFiles.length);
        MinecraftServer server = TestServer.start("", files);
        server.run("join Admin op");
        server.run("join Bob");
        // Slot 15 and then slot 15 again open admin mode and then the admin actions menu, as
        // NavigationTest also walks.
        server.run("Admin /plotz");
        server.run("Admin click 15");
        server.run("Admin click 15");
        return server;
    }

    @Test
    void theTreasuryPaysAndMoneyIsCreatedByChat() throws Exception {
        MinecraftServer server = start("");
        expect(server, "Admin click 10", "11: §eBob | §7Kontostand: §a100");
        // The treasury starts at 500. Paying 200 leaves it at 300 and Bob at 300, so 400 is then
        // refused; abc and 0 are rejected as not positive whole amounts, and every reply reopens
        // the pay menu.
        for (String[] reply : new String[][] {{"200", "§a200 wurden aus der Staatskasse an Bob gezahlt."},
                {"400", "§cDie Staatskasse hat nur 300."}, {"abc", "positiven ganzen Betrag"}, {"0", "positiven ganzen Betrag"}}) {
            expect(server, "Admin click 11", "[to Admin] §eGib im Chat den Betrag fuer Bob ein:");
            expect(server, "Admin chat " + reply[0], reply[1], "[menu Admin] Staatskasse zahlt");
        }
        assertEquals(300, TreasuryManager.getTreasury());
        assertEquals(300, BalanceManager.getBalance(BOB));
        server.run("Admin click 49");
        server.run("Admin click 11");
        server.run("Admin click 12");
        // Creating 50 for Bob takes him from 300 to 350 without touching the treasury.
        expect(server, "Admin chat 50", "§a50 wurden fuer Bob erschaffen.", "[menu Admin] Geld erschaffen", "12: §eBob | §7Kontostand: §a350");
        server.run("Admin click 10");
        // Slot 10 of the create menu refills the treasury: 300 plus 1000 gives 1300.
        expect(server, "Admin chat 1000", "[menu Admin] Geld erschaffen", "10: §6Staatskasse auffuellen | §7Erschafft neues Geld fuer die Staatskasse. | §7Kontostand: §a1300");
    }

    @Test
    void moneyMenuPagesThroughThirtyPlayers() throws Exception {
        StringBuilder players = new StringBuilder();
        // Together with Bob, the 29 extra accounts make 30 players, which spill onto a second
        // page.
        for (int i = 0; i < 29; i++) players.append(", \"").append(TestServer.offline("P" + i)).append("\": {\"balance\": 1, \"name\": \"P").append(i).append("\"}");
        MinecraftServer server = start(players.toString());
        expect(server, "Admin click 10", "50: §eNaechste Seite", "49: §cZurueck | §7Seite 1/2");
        expect(server, "Admin click 50", "48: §eVorherige Seite", "49: §cZurueck | §7Seite 2/2", "11: §eP8");
    }

    @Test
    void freezingClosesTheMenuAndBlocksClicksAndTheBlocksStopTrading() throws Exception {
        MinecraftServer server = start("");
        // Bob opens his own menu so that the freeze can be seen closing it.
        server.run("Admin click 14");
        server.run("Bob /plotz");
        expect(server, "Admin click 10", "[menu Bob] closed", "[to Bob] §cDein Konto wurde eingefroren.", "[to Admin] §aBob: Einfrieren aktiviert",
                "10: §eBob | §7Kontostand: §a100 | §7Status: §feingefroren");
        server.run("Bob /plotz");
        // While Bob is frozen, his menu click is refused and the menu closes.
        expect(server, "Bob click 11", "[to Bob] §cDein Konto ist eingefroren, Menues sind gesperrt.", "[menu Bob] closed");
        // A second click on Bob turns the freeze off again.
        expect(server, "Admin click 10", "Einfrieren deaktiviert", "Status: §fkeine");
        server.run("Admin click 49");
        server.run("Admin click 15");
        expect(server, "Admin click 10", "Status: §fKaufsperre");
        server.run("Admin click 49");
        server.run("Admin click 16");
        expect(server, "Admin click 10", "Status: §fKaufsperre, Verkaufssperre");
        // A PICKUP_ALL click on the entry does not toggle the sell block, so both blocks stay on.
        server.run("Admin click 10 0 PICKUP_ALL");
        assertFalse(EconomyMCPlayerRestrictionManager.canBuy(BOB) || EconomyMCPlayerRestrictionManager.canSell(BOB));
    }

    @Test
    void onlyAnOfflineUnreferencedAccountWithoutDebtIsRemoved() throws Exception {
        UUID gone = TestServer.offline("Gone");
        String accounts = ", \"" + gone + "\": {\"balance\": 0, \"name\": \"Gone\"}, \"" + TestServer.offline("Neg") + "\": {\"balance\": -5, \"name\": \"Neg\"}, \""
                + TestServer.offline("Owner") + "\": {\"balance\": 9, \"name\": \"Owner\"}";
        // Owner is the owner of a plot in plotz.json and so is referenced; Gone has a frozen
        // restriction, which the removal must clear.
        MinecraftServer server = start(accounts, "plotz.json", "{\"plots\": [{\"owner\": \"" + TestServer.offline("Owner") + "\", \"location\": \"minecraft:overworld@0,0\", \"title\": \"Hof\", \"chunkCount\": 1}]}",
                "restrictions.json", "{\"" + gone + "\": {\"frozen\": true}}");
        // Gone joins and then leaves, so he is offline but has been seen at login.
        server.run("join Gone");
        server.run("leave Gone");
        // This notification for Gone must be deleted by the removal.
        NotificationManager.addPlotOfferNotification(server, gone, "Bob", 1, "Hof");
        expect(server, "Admin click 12", "10: §cBob", "11: §cGone", "12: §cNeg", "13: §cOwner");
        // Bob is online, Neg is at -5 and Owner owns the plot, and each is refused with its own
        // message.
        expect(server, "Admin click 10", "§cDer Spieler ist noch online");
        expect(server, "Admin click 12", "§cDas Konto ist negativ");
        expect(server, "Admin click 13", "§cDer Spieler wird noch von Krediten, Jobs, Grundstuecken");
        // A THROW key on Gone does not count as a removal click.
        assertFalse(server.run("Admin click 11 0 THROW").contains("entfernt"));
        // After the removal the list moves up, so Neg now sits in slot 11.
        String out = expect(server, "Admin click 11", "[to Admin] §aDer Spieler Gone wurde entfernt.", "11: §cNeg");
        assertFalse(out.contains("Gone |"), out);
        assertFalse(BalanceManager.getAllBalances().containsKey(gone) || EconomyMCPlayerRestrictionManager.isFrozen(gone));
        assertTrue(NotificationManager.latest(gone, 5).isEmpty() && ProfileTextureCacheManager.get(gone, null).isEmpty());
    }
}
