/*
 * Tests the notifications menu and the sound played for a new notification. The server starts with
 * notification sound index 3 in admin_settings.json, which is expected to show as Glocke and to
 * play the note block bell. Notifications are added straight through NotificationManager, and the
 * chat, menu and server command output is checked.
 */
package de.mivinor.economymc;

import static de.mivinor.economymc.TestServer.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.mivinor.economymc.service.NotificationManager;
import de.mivinor.economymc.service.NotificationSoundManager;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class NotificationTest {
    private static MinecraftServer startWithBob() throws Exception {
        MinecraftServer server = TestServer.start("", "admin_settings.json", "{\"notificationSoundIndex\": 3}");
        server.run("join Bob");
        return server;
    }

    @Test
    void theNotificationsMenuListsTheNewestAndMarksThemRead() throws Exception {
        MinecraftServer server = startWithBob();
        NotificationManager.addPlotOfferNotification(server, TestServer.offline("Bob"), "Kim", 100, "Hof A");
        NotificationManager.addPlotOfferNotification(server, TestServer.offline("Bob"), "Ray", 200, "Hof B");
        server.run("Bob /plotz");
        // The newest comes first: Ray's offer, added second, is in slot 10.
        expect(server, "Bob click 13", "[menu Bob] Benachrichtigungen",
                "10: §e● Neues Angebot | §7Kategorie: §fGrundstuecke | §7Zeit: §f", "Nachricht: §fRay bietet 200 fuer Hof B. | §eUngelesen",
                "11: §e● Neues Angebot", "Nachricht: §fKim bietet 100 fuer Hof A. | §eUngelesen");
        // Clicking an entry marks only that entry as read.
        expect(server, "Bob click 11", "10: §e● Neues Angebot", "11: §7Neues Angebot", "Hof A. | §7Gelesen");
        // Slot 49 marks every entry as read.
        assertFalse(expect(server, "Bob click 49", "10: §7Neues Angebot", "11: §7Neues Angebot").contains("Ungelesen"));
        expect(server, "Bob click 53", "[menu Bob] Plotz\n");
        server.run("join Tom");
        server.run("Tom /plotz");
        // A player with no notifications sees the placeholder in slot 22.
        expect(server, "Tom click 13", "22: §7Keine Benachrichtigungen");
    }

    @Test
    void theChosenSoundPlaysForAPlayerWithoutOperatorRights() throws Exception {
        MinecraftServer server = startWithBob();
        server.run("join Admin op");
        NotificationManager.addPlotOfferNotification(server, TestServer.offline("Admin"), "Kim", 1, "Hof");
        // For the operator the playsound command targets @s, while for Bob, who has no operator
        // rights, it names him.
        assertFalse(expect(server, "Admin chat hi", "[server] playsound minecraft:block.note_block.bell master @s ~ ~ ~ 1 1.15 0").contains("master Admin"));
        NotificationManager.addPlotOfferNotification(server, TestServer.offline("Bob"), "Kim", 100, "Hof");
        String out = expect(server, "Bob chat hi", "[to Bob] §eNeues Angebot§7: Kim bietet 100 fuer Hof.",
                "[server] playsound minecraft:block.note_block.bell master Bob ~ ~ ~ 1 1.15 0");
        assertFalse(out.contains("@s"), out);
        assertEquals("Glocke", NotificationSoundManager.displayName(3));
        // Indices 0 to 9 must all resolve to display names, not to raw translation keys.
        for (int i = 0; i < 10; i++) assertFalse(NotificationSoundManager.displayName(i).startsWith("notification."));
    }
}
