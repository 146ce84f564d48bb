/*
 * Tests buying a plot through a marketplace offer. The buyer offers by chat and the seller is
 * notified, then accepts or rejects; on acceptance money moves, the sale tax goes to the treasury
 * and the claims pass to the buyer. Each test seeds two listings by Sella at a price of 1000, a
 * sale tax of 5 percent, Bert with 1500 and the given marketplace journal. It then creates Sella's
 * claims through OpenPAC and joins both players. offer and answer replay the menu clicks for each
 * side.
 */
package de.mivinor.economymc;

import static de.mivinor.economymc.TestServer.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mivinor.economymc.data.PlotzStore;
import de.mivinor.economymc.service.BalanceManager;
import de.mivinor.economymc.service.EconomyMCPlayerRestrictionManager;
import de.mivinor.economymc.service.NotificationManager;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import xaero.pac.common.server.api.OpenPACServerAPI;

class MarketplaceTest {
    private static final UUID SELLA = TestServer.offline("Sella");
    private static final UUID BERT = TestServer.offline("Bert");

    /**
     * The title is Seeblick followed by the id, and the location is x,0 in the overworld.
     */
    private static String listing(String id, int x) {
        return "{\"listingId\":\"" + id + "\",\"sellerId\":\"" + SELLA + "\",\"sellerName\":\"Sella\",\"title\":\"Seeblick " + id
                + "\",\"location\":\"minecraft:overworld@" + x + ",0\",\"price\":1000}";
    }

    private static MinecraftServer start(String journal) throws Exception {
        MinecraftServer server = TestServer.start("", "plotz.json", "{\"listings\":[" + listing("L1", 0) + "," + listing("L2", 5) + "]}",
                "plot_economy.json", "{\"saleTaxPercent\":5}", "balances.json", "{\"" + BERT + "\":{\"balance\":1500,\"name\":\"Bert\"}}",
                "marketplace_journal.json", journal);
        // Bert holds two claims once L1 is sold, and three once L2 from the journal is also
        // finished.
        for (String claim : new String[] {"0 0", "0 1", "5 0"}) server.run("claim Sella minecraft:overworld " + claim);
        server.run("join Sella");
        server.run("join Bert");
        return server;
    }

    private static String offer(MinecraftServer server, String amount) {
        server.run("Bert /plotz");
        server.run("Bert click 11");
        server.run("Bert click 19");
        expect(server, "Bert click 15", "[menu Bert] closed", "[to Bert] §eGib im Chat deinen Angebotsbetrag ein:");
        // For the value freeze, Bert is frozen after the prompt has opened, and the word freeze
        // itself is sent as the chat reply.
        if (amount.equals("freeze")) EconomyMCPlayerRestrictionManager.toggleFrozen(BERT);
        String out = server.run("Bert chat " + amount);
        // No [chat] line means the message was taken as input rather than broadcast.
        assertFalse(out.contains("[chat]"), out);
        return out;
    }

    private static String answer(MinecraftServer server, int button) {
        server.run("Sella /plotz");
        server.run("Sella click 11");
        server.run("Sella click 12");
        // The last argument is the click key: the tests use 0 to accept and 1 to reject.
        return server.run("Sella click 10 " + button);
    }

    @Test
    void aBuyerOffersOnAListingByChatAndTheSellerIsNotified() throws Exception {
        MinecraftServer server = start("[]");
        String out = offer(server, "1200");
        for (String part : new String[] {"[to Sella] §eNeues Angebot§7: Bert bietet 1200 fuer Seeblick L1.",
                "[server] playsound minecraft:block.note_block.pling master Sella", "[to Bert] §aDein Angebot wurde gesendet."}) {
            assertTrue(out.contains(part), out);
        }
        assertEquals(1200, PlotzStore.getOffersForSeller(SELLA).get(0).amount());
        assertEquals("Neues Angebot", NotificationManager.latest(SELLA, 5).get(0).title());
        // Once the offer has been sent, another 1200 is ordinary chat again.
        expect(server, "Bert chat 1200", "[chat] <Bert> 1200");
    }

    @Test
    void theSellerAcceptsAnOfferAndThePlotPassesToTheBuyer() throws Exception {
        MinecraftServer server = start("[]");
        offer(server, "1200");
        String out = answer(server, 0);
        // An offer of 1200 at 5 percent tax: Bert has 1500 - 1200 = 300, the treasury gets 60 and
        // Sella gets 1140.
        assertEquals(300, BalanceManager.getBalance(BERT));
        assertEquals(1140, BalanceManager.getBalance(SELLA));
        assertEquals(60, BalanceManager.getBalance(BalanceManager.TREASURY_ACCOUNT_ID));
        assertEquals(2, OpenPACServerAPI.get(server).getPlayerClaims(BERT).size(), out);
        assertNull(PlotzStore.getListingById("L1"));
        assertEquals("Angebot angenommen", NotificationManager.latest(BERT, 5).get(0).title());
    }

    @Test
    void offersAreRefusedForBadAmountsAndRestrictedBuyers() throws Exception {
        MinecraftServer server = start("[]");
        String[][] refusals = {{"abc", "keine gueltige Zahl"}, {"0", "groesser als 0"}, {"-5", "groesser als 0"}, {"freeze", "Dein Konto ist eingefroren."}};
        for (String[] refusal : refusals) assertTrue(offer(server, refusal[0]).contains(refusal[1]), refusal[0]);
        // Bert is still frozen from the last refusal, so his menu click is refused.
        expect(server, "Bert click 15", "[to Bert] §cDein Konto ist eingefroren, Menues sind gesperrt.");
        EconomyMCPlayerRestrictionManager.toggleFrozen(BERT);
        EconomyMCPlayerRestrictionManager.toggleBuyBlocked(BERT);
        assertTrue(offer(server, "1200").contains("Du darfst gerade nichts kaufen."));
        assertEquals(0, PlotzStore.getOffersForSeller(SELLA).size());
    }

    @Test
    void rejectedShortAndSellBlockedAnswersAndKeysThatAreNoClick() throws Exception {
        MinecraftServer server = start("[]");
        offer(server, "1200");
        EconomyMCPlayerRestrictionManager.toggleSellBlocked(SELLA);
        // A seller who is blocked from selling cannot accept, and the offer remains.
        assertTrue(answer(server, 0).contains("Du darfst gerade nichts verkaufen."));
        assertEquals(1, PlotzStore.getOffersForSeller(SELLA).size());
        EconomyMCPlayerRestrictionManager.toggleSellBlocked(SELLA);
        // None of these key variants on the offer slot accepts or rejects it.
        for (String key : new String[] {"1 SWAP", "0 THROW", "0 PICKUP_ALL"}) server.run("Sella click 10 " + key);
        assertEquals(1, PlotzStore.getOffersForSeller(SELLA).size());
        expect(server, "Sella click 10 1", "[to Sella] §7Das Angebot wurde abgelehnt.", "[to Bert] §eAngebot abgelehnt");
        offer(server, "1600");
        // 1600 is more than Bert's 1500, so accepting fails, the offer is dropped and his balance
        // stays at 1500.
        assertTrue(answer(server, 0).contains("nicht genug Geld"));
        assertEquals(0, PlotzStore.getOffersForSeller(SELLA).size());
        assertEquals(1500, BalanceManager.getBalance(BERT));
    }

    @Test
    void aJournaledPurchaseIsFinishedOnceAtTheNextAccept() throws Exception {
        // The journal holds a purchase of L2 by Bert for 100 whose money has already moved (95 to
        // the seller, 5 tax); the next accept only completes the transfer.
        MinecraftServer server = start("[{\"listing\":" + listing("L2", 5) + ",\"buyerId\":\"" + BERT
                + "\",\"buyerName\":\"Bert\",\"amount\":100,\"sellerCredit\":95,\"tax\":5,\"moneyMoved\":true}]");
        offer(server, "1200");
        answer(server, 0);
        // Only the 1200 for L1 is charged: 1500 - 1200 = 300, so the journaled 100 is not taken a
        // second time.
        assertEquals(300, BalanceManager.getBalance(BERT));
        assertEquals(3, OpenPACServerAPI.get(server).getPlayerClaims(BERT).size());
        assertNull(PlotzStore.getListingById("L2"));
        // The journal is empty once the purchase has been finished.
        assertEquals("[]", TestServer.read(server, "marketplace_journal.json"));
    }
}
