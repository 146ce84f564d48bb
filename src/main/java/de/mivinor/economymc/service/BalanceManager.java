package de.mivinor.economymc.service;

import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class BalanceManager {
    public static final UUID TREASURY_ACCOUNT_ID = UUID.fromString("00000000-0000-0000-0000-000000000001");
    private static final String FILE = "balances.json";
    private static final Map<UUID, Account> ACCOUNTS = new ConcurrentHashMap<>();

    /** The name is the one booked with the account's first money. */
    private record Account(long balance, String name) {
    }

    private BalanceManager() {
    }

    public static synchronized void load() {
        ACCOUNTS.clear();
        ACCOUNTS.putAll(EconomyMCStorage.load(FILE, new TypeToken<Map<UUID, Account>>() {}, Map::of));
    }

    public static Map<UUID, Long> getAllBalances() {
        Map<UUID, Long> out = new LinkedHashMap<>();
        ACCOUNTS.forEach((id, account) -> out.put(id, account.balance()));
        return out;
    }

    public static long getBalance(UUID id) {
        Account account = id == null ? null : ACCOUNTS.get(id);
        return account == null ? 0L : account.balance();
    }

    /** Books an amount (negative to take money) and creates the account under that name if needed. */
    public static synchronized void add(UUID id, String name, long amount) {
        Account old = ACCOUNTS.get(id);
        ACCOUNTS.put(id, new Account((old == null ? 0L : old.balance()) + amount, old == null || old.name() == null ? name : old.name()));
        save();
    }

    /** Moves money between two accounts; refused when the payer has less than the amount. */
    public static synchronized boolean transfer(UUID from, UUID to, String toName, long amount) {
        if (amount <= 0 || getBalance(from) < amount) return false;
        add(from, null, -amount);
        add(to, toName, amount);
        return true;
    }

    public static synchronized void remove(UUID id) {
        if (ACCOUNTS.remove(id) != null) save();
    }

    /** Never null: the online name, the stored name, the cached profile's name, else the UUID as text. */
    public static String resolveDisplayName(MinecraftServer server, UUID id) {
        ServerPlayer online = server == null ? null : server.getPlayerList().getPlayer(id);
        if (online != null) return online.getGameProfile().name();
        Account account = ACCOUNTS.get(id);
        if (account != null && account.name() != null && !account.name().isBlank()) return account.name();
        Optional<GameProfile> cached = ProfileTextureCacheManager.get(id, null);
        if (cached.isPresent() && cached.get().name() != null && !cached.get().name().isBlank()) return cached.get().name();
        return id.toString();
    }

    private static void save() {
        EconomyMCStorage.save(FILE, new LinkedHashMap<>(ACCOUNTS));
    }
}
