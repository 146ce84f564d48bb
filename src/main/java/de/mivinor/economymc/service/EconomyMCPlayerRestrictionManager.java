/*
 * Tracks per-player trade restrictions (frozen, buying blocked, selling blocked) in a concurrent
 * map persisted to restrictions.json. Queries read the map without locking and treat a null id or
 * a player with no entry as unrestricted. The toggles go through the synchronized update, which
 * flips one flag, stores or drops the entry and saves the whole map. load must run first for
 * stored restrictions to count.
 */
package de.mivinor.economymc.service;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

public final class EconomyMCPlayerRestrictionManager {
    private static final String FILE = "restrictions.json";
    /**
     * Record equality makes this the all-clear value: an entry equal to it is removed rather than
     * stored, so the map holds only restricted players.
     */
    private static final Restriction NONE = new Restriction(false, false, false);
    private static final Map<UUID, Restriction> RESTRICTIONS = new ConcurrentHashMap<>();

    private record Restriction(boolean frozen, boolean buyBlocked, boolean sellBlocked) {
    }

    private EconomyMCPlayerRestrictionManager() {
    }

    public static synchronized void load() {
        RESTRICTIONS.clear();
        RESTRICTIONS.putAll(EconomyMCStorage.load(FILE, new TypeToken<Map<UUID, Restriction>>() {}, Map::of));
    }

    private static Restriction of(UUID id) {
        return id == null ? NONE : RESTRICTIONS.getOrDefault(id, NONE);
    }

    public static boolean isFrozen(UUID id) {
        return of(id).frozen();
    }

    /** A frozen account can neither buy nor sell. */
    public static boolean canBuy(UUID id) {
        return !of(id).frozen() && !of(id).buyBlocked();
    }

    public static boolean canSell(UUID id) {
        return !of(id).frozen() && !of(id).sellBlocked();
    }

    public static boolean toggleFrozen(UUID id) {
        // Returns the new frozen state, so calling it twice restores the original value.
        return update(id, r -> new Restriction(!r.frozen(), r.buyBlocked(), r.sellBlocked())).frozen();
    }

    public static boolean toggleBuyBlocked(UUID id) {
        return update(id, r -> new Restriction(r.frozen(), !r.buyBlocked(), r.sellBlocked())).buyBlocked();
    }

    public static boolean toggleSellBlocked(UUID id) {
        return update(id, r -> new Restriction(r.frozen(), r.buyBlocked(), !r.sellBlocked())).sellBlocked();
    }

    public static String shortStatus(UUID id) {
        Restriction r = of(id);
        List<String> parts = new ArrayList<>();
        if (r.frozen()) parts.add(LanguageManager.tr("restriction.status.frozen"));
        if (r.buyBlocked()) parts.add(LanguageManager.tr("restriction.status.buy_blocked"));
        if (r.sellBlocked()) parts.add(LanguageManager.tr("restriction.status.sell_blocked"));
        // Labels are joined in the fixed order frozen, buy, sell, so a player with all three flags
        // gets the three texts separated by commas.
        return parts.isEmpty() ? LanguageManager.tr("restriction.status.none") : String.join(", ", parts);
    }

    public static synchronized void remove(UUID id) {
        if (RESTRICTIONS.remove(id) != null) save();
    }

    private static synchronized Restriction update(UUID id, UnaryOperator<Restriction> change) {
        // Reading through of means a player's first toggle starts from NONE.
        Restriction updated = change.apply(of(id));
        if (updated.equals(NONE)) RESTRICTIONS.remove(id);
        else RESTRICTIONS.put(id, updated);
        save();
        return updated;
    }

    private static void save() {
        EconomyMCStorage.save(FILE, new HashMap<>(RESTRICTIONS));
    }
}
