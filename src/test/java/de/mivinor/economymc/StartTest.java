/*
 * Starts a server without accounts, has an operator run /plotz, and checks the printed title and
 * slot labels and that the open menu is the main menu.
 */
package de.mivinor.economymc;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mivinor.economymc.menu.PlotzMainMenu;


import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void operatorOpensTheMainMenuWithPlotz() throws Exception {
        MinecraftServer server = TestServer.start("");
        server.run("join Steve op");
        String out = server.run("Steve /plotz");
        assertTrue(out.contains("[menu Steve] Plotz"), out);
        // Labels print as slot: text, so 11, 13 and 15 are the slots of the three entries.
        assertTrue(out.contains("11: §aGrundstuecke") && out.contains("13: §eBenachrichtigungen") && out.contains("15: §cAdmin"), out);
        assertInstanceOf(PlotzMainMenu.class, server.getPlayerList().getPlayerByName("Steve").containerMenu);
    }
}
