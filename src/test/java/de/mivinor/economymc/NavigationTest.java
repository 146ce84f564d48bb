/*
 * Tests menu navigation starting from /plotz. It checks that each menu opens under its German
 * title from the expected slot and that back buttons return to the parent menu. It also checks
 * that a player without permission level two is kept out of admin mode, and that an offline player
 * seen at login is named in the admin menus.
 */
package de.mivinor.economymc;

import static de.mivinor.economymc.TestServer.expect;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class NavigationTest {
    @Test
    void everyMenuIsReachedFromPlotzAndEveryBackButtonReturns() throws Exception {
        MinecraftServer server = TestServer.start("");
        server.run("join Admin op");
        expect(server, "Admin /plotz", "[menu Admin] Plotz\n");
        // Each pair is the slot clicked and the title of the menu expected to open. The order
        // matters, because each click acts on the menu the previous click opened.
        String[][] clicks = {
                {"15", "Admin-Modus"}, {"11", "§aGrundstuecks-Wirtschaft"}, {"16", "Admin-Modus"}, {"15", "Admin-Aktionen"},
                {"10", "Staatskasse zahlt"}, {"49", "Admin-Aktionen"}, {"11", "Geld erschaffen"}, {"49", "Admin-Aktionen"},
                {"12", "Spieler entfernen"}, {"49", "Admin-Aktionen"}, {"14", "Spieler einfrieren"}, {"49", "Admin-Aktionen"},
                {"15", "Kaufsperre"}, {"49", "Admin-Aktionen"}, {"16", "Verkaufssperre"}, {"49", "Admin-Aktionen"},
                {"22", "Admin-Modus"}, {"22", "Plotz"}, {"13", "Benachrichtigungen"}, {"53", "Plotz"}, {"11", "Grundstuecke"},
                {"10", "Meine Grundstuecke"}, {"49", "Grundstuecke"}, {"12", "Angebote"}, {"49", "Grundstuecke"}, {"49", "Plotz"}};
        for (String[] click : clicks) expect(server, "Admin click " + click[0], "[menu Admin] " + click[1] + "\n");
    }

    @Test
    void playerWithoutPermissionLevelTwoIsKeptOutOfTheAdminMenus() throws Exception {
        MinecraftServer server = TestServer.start("");
        server.run("join Bob");
        server.run("Bob /plotz");
        String out = expect(server, "Bob click 15", "[to Bob] §cDafuer fehlen dir die Rechte.", "[menu Bob] closed");
        assertFalse(out.contains("Admin-Modus"), out);
    }

    @Test
    void aPlayerSeenAtLoginIsNamedInTheAdminMenusWhenOffline() throws Exception {
        UUID bob = TestServer.offline("Bob");
        // Bob's balance entry has no name, so the admin menus can only get the name from his
        // login.
        MinecraftServer server = TestServer.start("", "balances.json", "{\"" + bob + "\": {\"balance\": 12500}}");
        server.run("join Bob");
        server.run("leave Bob");
        server.run("join Admin op");
        server.run("Admin /plotz");
        server.run("Admin click 15");
        server.run("Admin click 15");
        expect(server, "Admin click 10", ": §eBob | §7Kontostand: §a12500");
        server.run("Admin click 49");
        // The removal menu shortens the balance, showing 12500 as 12,5k.
        expect(server, "Admin click 12", ": §cBob | §7Kontostand: §a12,5k");
        server.run("Admin click 49");
        expect(server, "Admin click 14", ": §eBob | §7Kontostand: §a12500 | §7Status: §fkeine");
    }
}
