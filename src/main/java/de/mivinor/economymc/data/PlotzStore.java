/*
 * Keeps plots, listings and purchase offers in three insertion-ordered maps keyed by location,
 * listing id and offer id, filled by load from one JSON file and written back whole after each
 * change. Every public method is synchronized on the class and save is only called from inside
 * them, so the snapshot of all three maps is taken under that lock. Listings and offers are linked
 * only by listing id, so removing a listing also sweeps its offers. Until load runs every query
 * sees empty maps.
 */
package de.mivinor.economymc.data;

import de.mivinor.economymc.service.EconomyMCStorage;
import de.mivinor.economymc.service.LanguageManager;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Plots, listings and purchase offers, stored in one file. A plot's location is the text key of its
 * group of chunks, so titles and capital flags survive a claim sync.
 */
public final class PlotzStore {
    private static final String FILE = "plotz.json";
    /**
     * Keyed by location, so one location holds at most one plot and a later entry with the same
     * location replaces the earlier one.
     */
    private static final Map<String, PlotEntry> PLOTS = new LinkedHashMap<>();
    private static final Map<String, Listing> LISTINGS = new LinkedHashMap<>();
    private static final Map<String, PurchaseOffer> OFFERS = new LinkedHashMap<>();

    public record PlotEntry(UUID owner, String location, String title, boolean capital, int chunkCount) {
    }

    public record Listing(String listingId, UUID sellerId, String sellerName, String title, String location, int price) {
    }

    public record PurchaseOffer(String offerId, String listingId, UUID sellerId, String sellerName, UUID buyerId, String buyerName, int amount) {
    }

    private record Data(List<PlotEntry> plots, List<Listing> listings, List<PurchaseOffer> offers) {
    }

    private PlotzStore() {
    }

    public static synchronized void load() {
        // The default Data has three null lists, and any null list is treated as empty by the
        // checks below.
        Data data = EconomyMCStorage.load(FILE, new TypeToken<Data>() {}, () -> new Data(null, null, null));
        // Clearing first makes load a full reload rather than a merge; a key that appears twice in
        // the file keeps its last entry.
        PLOTS.clear();
        LISTINGS.clear();
        OFFERS.clear();
        if (data.plots() != null) data.plots().forEach(p -> PLOTS.put(p.location(), p));
        if (data.listings() != null) data.listings().forEach(l -> LISTINGS.put(l.listingId(), l));
        if (data.offers() != null) data.offers().forEach(o -> OFFERS.put(o.offerId(), o));
    }

    private static void save() {
        // Copies the map values into fresh lists so the written Data is a snapshot; it is not
        // synchronized itself and relies on its synchronized callers.
        EconomyMCStorage.save(FILE, new Data(new ArrayList<>(PLOTS.values()), new ArrayList<>(LISTINGS.values()), new ArrayList<>(OFFERS.values())));
    }

    public static synchronized List<PlotEntry> getOwnedPlots(UUID owner) {
        // Linear scan over all plots, returning an unmodifiable list in insertion order.
        return PLOTS.values().stream().filter(p -> p.owner().equals(owner)).toList();
    }

    public static synchronized PlotEntry getOwnedPlot(UUID owner, String location) {
        PlotEntry plot = PLOTS.get(location);
        // Returns null both for an unknown location and for a plot held by someone else, so
        // callers cannot tell the two apart.
        return plot != null && plot.owner().equals(owner) ? plot : null;
    }

    /** Replaces the owner's plots, as rebuilt from the claims. */
    public static synchronized void replaceOwnedPlots(UUID owner, List<PlotEntry> plots) {
        // Record equality compares every field in list order, so an identical rebuild skips the
        // removal and the file write, while the same plots in a different order still count as a
        // change.
        if (getOwnedPlots(owner).equals(plots)) return;
        // Old entries go before the new ones are added, so a plot the rebuilt list no longer
        // contains disappears.
        PLOTS.values().removeIf(p -> p.owner().equals(owner));
        plots.forEach(p -> PLOTS.put(p.location(), p));
        save();
    }

    /** Gives each of the owner's plots without a title a numbered default name that is not taken yet. */
    public static synchronized void ensureOwnedPlotNames(UUID owner) {
        // Sorting by location makes the numbering repeatable for the same set of plots.
        List<PlotEntry> untitled = getOwnedPlots(owner).stream().filter(p -> p.title() == null || p.title().isBlank())
                .sorted(Comparator.comparing(PlotEntry::location)).toList();
        if (untitled.isEmpty()) return;
        // Titles of all owned plots are collected, blanks included, so a default name never
        // repeats a title the owner already uses.
        List<String> taken = new ArrayList<>(getOwnedPlots(owner).stream().map(PlotEntry::title).toList());
        int n = 1;
        for (PlotEntry plot : untitled) {
            while (taken.contains(LanguageManager.format("plots.default_name", n))) n++;
            String title = LanguageManager.format("plots.default_name", n);
            taken.add(title);
            // Capital flag and chunk count are carried over; only the title changes.
            PLOTS.put(plot.location(), new PlotEntry(owner, plot.location(), title, plot.capital(), plot.chunkCount()));
        }
        save();
    }

    public static synchronized boolean renamePlot(UUID owner, String location, String title) {
        PlotEntry plot = getOwnedPlot(owner, location);
        if (plot == null) return false;
        PLOTS.put(location, new PlotEntry(owner, location, title, plot.capital(), plot.chunkCount()));
        save();
        return true;
    }

    public static synchronized void transferPlot(String location, UUID newOwner) {
        PlotEntry plot = PLOTS.get(location);
        if (plot == null) return;
        // Title and capital flag stay with the plot; an unknown location returns without a write.
        PLOTS.put(location, new PlotEntry(newOwner, location, plot.title(), plot.capital(), plot.chunkCount()));
        save();
    }

    public static synchronized List<Listing> getListings() {
        // Sorted by title ignoring case on each call, so the shown order does not follow insertion
        // order.
        return LISTINGS.values().stream().sorted(Comparator.comparing(Listing::title, String.CASE_INSENSITIVE_ORDER)).toList();
    }

    public static synchronized Listing getListingById(String listingId) {
        return listingId == null ? null : LISTINGS.get(listingId);
    }

    /** Removes the listing together with its offers. */
    public static synchronized void removeListing(String listingId) {
        LISTINGS.remove(listingId);
        // Offers point to a listing only by its id, so they are swept here to leave no offer for a
        // removed listing.
        OFFERS.values().removeIf(o -> o.listingId().equals(listingId));
        save();
    }

    public static synchronized void addPurchaseOffer(PurchaseOffer offer) {
        OFFERS.put(offer.offerId(), offer);
        save();
    }

    public static synchronized List<PurchaseOffer> getOffersForSeller(UUID sellerId) {
        return OFFERS.values().stream().filter(o -> o.sellerId().equals(sellerId)).toList();
    }

    public static synchronized PurchaseOffer getOfferById(String offerId) {
        return OFFERS.get(offerId);
    }

    public static synchronized void removeOffer(String offerId) {
        // Writes only when an offer was actually removed.
        if (OFFERS.remove(offerId) != null) save();
    }

    /** Whether a plot, listing or offer still names the account. */
    public static synchronized boolean references(UUID id) {
        // Buyers count as well as owners and sellers, so an account stays referenced while it is
        // on either side of an offer.
        return PLOTS.values().stream().anyMatch(p -> p.owner().equals(id))
                || LISTINGS.values().stream().anyMatch(l -> l.sellerId().equals(id))
                || OFFERS.values().stream().anyMatch(o -> o.sellerId().equals(id) || o.buyerId().equals(id));
    }
}
