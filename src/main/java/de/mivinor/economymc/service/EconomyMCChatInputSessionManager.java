package de.mivinor.economymc.service;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Each player has at most one chat-input session, owned by the input manager that started it.
 */
public final class EconomyMCChatInputSessionManager {
    private static final Map<UUID, Class<?>> OWNERS = new ConcurrentHashMap<>();

    private EconomyMCChatInputSessionManager() {
    }

    public static void start(ServerPlayer player, Class<?> owner) {
        OWNERS.put(player.getUUID(), owner);
    }

    public static boolean isActive(ServerPlayer player, Class<?> owner) {
        return owner.equals(OWNERS.get(player.getUUID()));
    }
}
