/*
 * Keeps each player's notifications in creation order, in a concurrent map that is saved to
 * notifications.json after every change. The three plot-offer methods translate a title and
 * message and pass them to add. add stores an unread entry in the plots category; an online
 * recipient also gets it in chat and hears the notification sound. Reads and changes of the lists
 * hold the class lock, because the lists inside the map are plain ArrayLists.
 */
package de.mivinor.economymc.service;

import com.google.gson.reflect.TypeToken;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class NotificationManager {
    private static final String FILE = "notifications.json";
    /**
     * Times use the day.month.year hours:minutes pattern in the server JVM's default time zone.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZoneId.systemDefault());
    private static final Map<UUID, List<NotificationEntry>> BY_PLAYER = new ConcurrentHashMap<>();

    public record NotificationEntry(String id, String category, String title, String message, long createdAt, boolean read) {
    }

    private NotificationManager() {
    }

    public static synchronized void load() {
        BY_PLAYER.clear();
        // Each loaded list is copied into a mutable ArrayList so that later adds and replaceAll
        // can change it.
        EconomyMCStorage.load(FILE, new TypeToken<Map<UUID, List<NotificationEntry>>>() {}, Map::of)
                .forEach((id, entries) -> BY_PLAYER.put(id, new ArrayList<>(entries)));
    }

    /** Newest first. */
    public static synchronized List<NotificationEntry> latest(UUID playerId, int limit) {
        // The copy is reversed so the newest entry comes first. For example, five entries and
        // limit 3 give the last three added, newest first. limit must not be negative, or subList
        // throws.
        List<NotificationEntry> entries = new ArrayList<>(BY_PLAYER.getOrDefault(playerId, List.of())).reversed();
        return List.copyOf(entries.subList(0, Math.min(limit, entries.size())));
    }

    public static String formatTime(long createdAt) {
        return TIME.format(Instant.ofEpochMilli(createdAt));
    }

    public static synchronized void markRead(ServerPlayer player, String id) {
        // A player with no list gets a throwaway empty list, so nothing changes, though the file
        // is still saved.
        BY_PLAYER.getOrDefault(player.getUUID(), new ArrayList<>()).replaceAll(e -> e.id().equals(id) ? read(e) : e);
        save();
    }

    public static synchronized void markAllRead(ServerPlayer player) {
        BY_PLAYER.getOrDefault(player.getUUID(), new ArrayList<>()).replaceAll(NotificationManager::read);
        save();
    }

    public static synchronized void removeAll(UUID playerId) {
        if (BY_PLAYER.remove(playerId) != null) save();
    }

    public static void addPlotOfferNotification(MinecraftServer server, UUID sellerId, String buyerName, int amount, String listingTitle) {
        add(server, sellerId, LanguageManager.tr("notification.plot_offer.title"), LanguageManager.format("notification.plot_offer.message", buyerName, amount, listingTitle));
    }

    public static void addPlotOfferAcceptedNotification(MinecraftServer server, UUID buyerId, String sellerName, int amount, String listingTitle) {
        add(server, buyerId, LanguageManager.tr("notification.plot_offer_accepted.title"), LanguageManager.format("notification.plot_offer_accepted.message", sellerName, amount, listingTitle));
    }

    public static void addPlotOfferRejectedNotification(MinecraftServer server, UUID buyerId, String sellerName, int amount, String listingTitle) {
        add(server, buyerId, LanguageManager.tr("notification.plot_offer_rejected.title"), LanguageManager.format("notification.plot_offer_rejected.message", sellerName, amount, listingTitle));
    }

    /** Stores a plots notification; an online recipient also gets it in chat, with the sound. */
    private static void add(MinecraftServer server, UUID playerId, String title, String message) {
        // Only storing and saving hold the lock; the chat message and the sound happen outside it.
        synchronized (NotificationManager.class) {
            BY_PLAYER.computeIfAbsent(playerId, id -> new ArrayList<>())
                    .add(new NotificationEntry(UUID.randomUUID().toString(), "plots", title, message, System.currentTimeMillis(), false));
            save();
        }
        ServerPlayer online = server == null ? null : server.getPlayerList().getPlayer(playerId);
        if (online == null) return;
        // The § codes color the title yellow and the rest gray.
        online.sendSystemMessage(Component.literal("§e" + title + "§7: " + message));
        NotificationSoundManager.play(online);
    }

    private static NotificationEntry read(NotificationEntry e) {
        return new NotificationEntry(e.id(), e.category(), e.title(), e.message(), e.createdAt(), true);
    }

    private static void save() {
        EconomyMCStorage.save(FILE, new HashMap<>(BY_PLAYER));
    }
}
