package de.mivinor.economymc.service;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class EconomyMCRestrictionSyncEvents {
    private EconomyMCRestrictionSyncEvents() {
    }

    /** A player frozen just now and online has the open menu closed and is told. */
    public static void applyImmediately(MinecraftServer server, UUID id, boolean active, boolean frozeNow) {
        ServerPlayer player = server == null ? null : server.getPlayerList().getPlayer(id);
        if (player == null || !frozeNow) return;
        player.closeContainer();
        player.sendSystemMessage(Component.literal(LanguageManager.tr("restriction.frozen.now")));
    }
}
