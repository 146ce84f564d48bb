/*
 * Runs plot sales through a journal persisted to marketplace_journal.json. purchaseListing checks
 * funds and ownership and records the purchase. complete then moves the money, marks the entry as
 * paid, transfers the claim and the store record, and drops the entry. recoverPending replays
 * complete for entries left after load, and moneyMoved lets it skip payment for entries already
 * paid. Every caller of the unsynchronized list holds the class lock.
 */
package de.mivinor.economymc.service;

import de.mivinor.economymc.data.PlotzStore;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Plot purchases are journaled before their steps run, so a purchase cut off half-way is finished
 * by recoverPending with no money moved twice.
 */
public final class MarketplaceTransactionManager {
    private static final String FILE = "marketplace_journal.json";
    private static final List<Purchase> JOURNAL = new ArrayList<>();

    private record Purchase(PlotzStore.Listing listing, UUID buyerId, String buyerName, int amount, int sellerCredit, int tax, boolean moneyMoved) {
    }

    private MarketplaceTransactionManager() {
    }

    public static synchronized void load() {
        JOURNAL.clear();
        JOURNAL.addAll(EconomyMCStorage.load(FILE, new TypeToken<List<Purchase>>() {}, List::of));
    }

    /** The buyer pays the amount, the seller gets the credit and the treasury the tax; then the plot passes to the buyer. */
    public static synchronized boolean purchaseListing(MinecraftServer server, PlotzStore.Listing listing, UUID buyerId, String buyerName,
                                                       int amount, int sellerCredit, int tax) {
        // Only the buyer's balance and the seller's current claim are checked, and a refusal
        // happens before anything is journaled.
        if (BalanceManager.getBalance(buyerId) < amount || !OpacBridge.ownsPlot(server, listing.sellerId(), listing.location())) return false;
        Purchase purchase = new Purchase(listing, buyerId, buyerName, amount, sellerCredit, tax, false);
        JOURNAL.add(purchase);
        save();
        complete(server, purchase);
        return true;
    }

    public static synchronized void recoverPending(MinecraftServer server) {
        for (Purchase purchase : List.copyOf(JOURNAL)) {
            System.out.println("[EconomyMC] Finishing journaled purchase of " + purchase.listing().listingId());
            complete(server, purchase);
        }
    }

    private static void complete(MinecraftServer server, Purchase purchase) {
        if (!purchase.moneyMoved()) {
            BalanceManager.add(purchase.buyerId(), purchase.buyerName(), -purchase.amount());
            BalanceManager.add(purchase.listing().sellerId(), purchase.listing().sellerName(), purchase.sellerCredit());
            BalanceManager.add(BalanceManager.TREASURY_ACCOUNT_ID, "Treasury", purchase.tax());
            // Records are immutable, so the paid state is a new entry put in the old one's place;
            // indexOf finds the old one by record equality.
            Purchase moved = new Purchase(purchase.listing(), purchase.buyerId(), purchase.buyerName(), purchase.amount(), purchase.sellerCredit(), purchase.tax(), true);
            JOURNAL.set(JOURNAL.indexOf(purchase), moved);
            // Persisting moneyMoved before the plot steps means that after a crash from here on, a
            // replay skips the payments.
            save();
            purchase = moved;
        }
        OpacBridge.transferPlot(server, purchase.listing().location(), purchase.listing().sellerId(), purchase.buyerId());
        PlotzStore.transferPlot(purchase.listing().location(), purchase.buyerId());
        PlotzStore.removeListing(purchase.listing().listingId());
        // The entry removed here is the paid copy, which equals the one set into the list above.
        JOURNAL.remove(purchase);
        save();
    }

    private static void save() {
        EconomyMCStorage.save(FILE, new ArrayList<>(JOURNAL));
    }
}
