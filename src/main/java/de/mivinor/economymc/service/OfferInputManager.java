/*
 * Takes a purchase offer for a plot listing through chat input. waitForOffer records which listing
 * a player is bidding on and opens the chat prompt. handleChat later consumes that record, checks
 * the listing, the player's buy permission and the amount, then stores the offer and notifies the
 * seller. The calls must come in that order, because handleChat does nothing without a pending
 * listing id.
 */
package de.mivinor.economymc.service;

import de.mivinor.economymc.data.PlotzStore;
import de.mivinor.economymc.menu.PlotzListingDetailMenu;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class OfferInputManager {
    /**
     * Maps a player UUID to the listing id awaiting an offer; a second waitForOffer replaces the
     * earlier pending listing.
     */
    private static final Map<UUID, String> WAITING = new ConcurrentHashMap<>();

    private OfferInputManager() {
    }

    public static void waitForOffer(ServerPlayer player, String listingId) {
        WAITING.put(player.getUUID(), listingId);
        EconomyMCChatInputOpener.open(player, LanguageManager.tr("listing.offer.prompt"));
    }

    public static boolean handleChat(ServerPlayer player, String message) {
        // Returning false leaves the chat message to normal handling, and the pending entry stays
        // in place.
        if (!EconomyMCChatInputSessionManager.isActive(player, OfferInputManager.class)) return false;
        // The entry is removed before any validation, so each prompt takes one message; on bad
        // input the detail menu reopens instead of prompting again.
        String listingId = WAITING.remove(player.getUUID());
        if (listingId == null) return false;
        PlotzStore.Listing listing = PlotzStore.getListingById(listingId);
        if (listing == null) {
            player.sendSystemMessage(Component.literal(LanguageManager.tr("offers.listing_missing")));
            return true;
        }
        if (!EconomyMCPlayerRestrictionManager.canBuy(player.getUUID())) {
            player.sendSystemMessage(Component.literal(EconomyMCRestrictionMessages.buyBlocked(player.getUUID())));
            PlotzListingDetailMenu.open(player, listingId, false);
            return true;
        }
        int amount;
        try {
            // Only whole numbers are accepted after trimming: " 250 " gives 250, while "1.5",
            // "abc" or a value beyond int range lands in the catch.
            amount = Integer.parseInt(message.trim());
        } catch (NumberFormatException ex) {
            player.sendSystemMessage(Component.literal(LanguageManager.tr("listing.offer.invalid")));
            PlotzListingDetailMenu.open(player, listingId, false);
            return true;
        }
        if (amount <= 0) {
            player.sendSystemMessage(Component.literal(LanguageManager.tr("listing.offer.too_low")));
            PlotzListingDetailMenu.open(player, listingId, false);
            return true;
        }
        PlotzStore.addPurchaseOffer(new PlotzStore.PurchaseOffer(UUID.randomUUID().toString(), listing.listingId(),
                listing.sellerId(), listing.sellerName(), player.getUUID(), player.getGameProfile().name(), amount));
        NotificationManager.addPlotOfferNotification(player.level().getServer(), listing.sellerId(),
                player.getGameProfile().name(), amount, listing.title());
        player.sendSystemMessage(Component.literal(LanguageManager.tr("listing.offer.sent")));
        PlotzListingDetailMenu.open(player, listingId, false);
        return true;
    }
}
