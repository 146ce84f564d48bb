/*
 * Removes a player's economy data after three checks that run in a fixed order: online, negative
 * balance, then references from plot data. Because of that order, a player who fails several
 * checks gets the first result; for example, an online player with debt is reported as
 * BLOCKED_ONLINE. Once the checks pass, the balance, restrictions, notifications and cached
 * profile are removed in turn. A RuntimeException in any of these steps is logged and reported as
 * FAILED, and the steps already done stay done.
 */
package de.mivinor.economymc.service;

import de.mivinor.economymc.data.PlotzStore;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class SystemPlayerRemovalManager {
    public enum Result {
        REMOVED,
        BLOCKED_ONLINE,
        BLOCKED_REFERENCES,
        NEGATIVE_BALANCE,
        PENDING,
        FAILED
    }

    private SystemPlayerRemovalManager() {
    }

    /** Removes an offline account with no negative balance that no plot, listing or offer names. */
    public static Result remove(MinecraftServer server, UUID id, String name) {
        if (server.getPlayerList().getPlayer(id) != null) return Result.BLOCKED_ONLINE;
        // A balance of exactly 0 passes; -5 is refused.
        if (BalanceManager.getBalance(id) < 0) return Result.NEGATIVE_BALANCE;
        if (PlotzStore.references(id)) return Result.BLOCKED_REFERENCES;
        try {
            BalanceManager.remove(id);
            EconomyMCPlayerRestrictionManager.remove(id);
            NotificationManager.removeAll(id);
            ProfileTextureCacheManager.remove(id);
            return Result.REMOVED;
        } catch (RuntimeException error) {
            System.err.println("[EconomyMC] Removing " + name + " failed: " + error.getMessage());
            return Result.FAILED;
        }
    }
}
