/*
 * Tests how Cleo's OpenPAC claims are grouped into plots, how a plot gets a claim profile and a
 * new name by chat, and how the arrows page through plots and profiles. start creates the
 * sub-configs farm and shop for Cleo and the given claims. It then joins Cleo and opens the plots
 * menu.
 */
package de.mivinor.economymc;

import static de.mivinor.economymc.TestServer.expect;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class PlotProfileTest {
    private static MinecraftServer start(String... claims) throws Exception {
        MinecraftServer server = TestServer.start("");
        server.run("subconfig Cleo farm");
        server.run("subconfig Cleo shop");
        for (String claim : claims) server.run("claim Cleo " + claim);
        server.run("join Cleo");
        server.run("Cleo /plotz");
        server.run("Cleo click 11");
        return server;
    }

    @Test
    void plotsFromClaimsGetAProfileAndANewName() throws Exception {
        // Chunks 0,0, 1,0 and 2,0 touch and form plot 1 with 3 chunks, shown as gemischt because
        // of the extra number on 1 0; 9,9 stands alone.
        MinecraftServer server = start("minecraft:overworld 0 0", "minecraft:overworld 1 0 0", "minecraft:overworld 2 0", "minecraft:overworld 9 9");
        expect(server, "Cleo click 10", "10: §fGrundstueck 1 | §7Profil: §fgemischt | §7Chunks: §f3",
                "11: §fGrundstueck 2 | §7Profil: §fHauptprofil | §7Chunks: §f1");
        expect(server, "Cleo click 10", "[menu Cleo] Claim-Profil waehlen", "4: §fGrundstueck 1 | §7Aktuelles Profil: §fgemischt",
                "10: §fHauptprofil | §eKlick: zuweisen", "11: §ffarm", "12: §fshop");
        expect(server, "Cleo click 12", "[to Cleo] §aDas Grundstueck nutzt jetzt das Profil shop.", "12: §ashop | §aAktiv");
        // Choosing the profile that is already active sends no message.
        assertFalse(expect(server, "Cleo click 12", "12: §ashop | §aAktiv").contains("[to Cleo]"));
        expect(server, "Cleo click 47", "[menu Cleo] closed", "[to Cleo] §eGib im Chat den neuen Namen des Grundstuecks ein:");
        // A message of only spaces is refused as blank, and Cleo is back in the profile menu.
        expect(server, "Cleo chat   ", "[to Cleo] §cDer Name darf nicht leer sein.", "4: §fGrundstueck 1");
        server.run("Cleo click 47");
        expect(server, "Cleo chat Hof am See", "[to Cleo] §aDas Grundstueck heisst jetzt Hof am See.", "4: §fHof am See");
        expect(server, "Cleo click 49", "10: §fGrundstueck 2 | §7Profil: §fHauptprofil", "11: §fHof am See | §7Profil: §fshop | §7Chunks: §f3");
    }

    @Test
    void claimsGroupSideBySideWithinOneDimension() throws Exception {
        // 0,0 and 0,1 touch; 1,2 meets 0,1 only at a corner and stays separate, and the nether
        // chunk is in another dimension, which makes three plots.
        MinecraftServer server = start("minecraft:overworld 0 0", "minecraft:overworld 0 1 0", "minecraft:overworld 1 2", "minecraft:the_nether 0 0");
        expect(server, "Cleo click 10", "10: §fGrundstueck 1 | §7Profil: §fgemischt | §7Chunks: §f2",
                "11: §fGrundstueck 2 | §7Profil: §fHauptprofil | §7Chunks: §f1", "12: §fGrundstueck 3 | §7Profil: §fHauptprofil | §7Chunks: §f1");
    }

    @Test
    void arrowsPageThroughPlotsAndProfiles() throws Exception {
        String[] claims = new String[30];
        // The x values are 0, 2 and so on up to 58, so no two claims touch and the result is 30
        // plots of one chunk each.
        for (int i = 0; i < claims.length; i++) claims[i] = "minecraft:overworld " + i * 2 + " 0";
        MinecraftServer server = start(claims);
        // These 28 sub-configs, plus farm, shop and the main profile, give 31 profile entries,
        // enough for a second page.
        for (int i = 0; i < 28; i++) server.run("subconfig Cleo p" + i);
        expect(server, "Cleo click 10", "53: Naechste Seite");
        expect(server, "Cleo click 53", "10: §fGrundstueck 8", "11: §fGrundstueck 9", "45: Vorherige Seite");
        expect(server, "Cleo click 10", "10: §aHauptprofil", "53: Naechste Seite");
        expect(server, "Cleo click 53", "10: §fp25", "12: §fp27", "45: Vorherige Seite");
    }
}
