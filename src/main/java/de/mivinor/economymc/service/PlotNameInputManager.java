/*
 * Runs a rename of a plot by chat. waitForRename stores the plot location and the page to return
 * to under the player's UUID, then opens a chat prompt. handleChat takes the player's next message
 * as the new name. The pending entry is removed on first use, so each prompt accepts one reply,
 * and the player is sent back to the plot profile menu whatever the result.
 */
package de.mivinor.economymc.service;

import de.mivinor.economymc.data.PlotzStore;
import de.mivinor.economymc.menu.PlotzPlotProfileSelectMenu;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class PlotNameInputManager {
    /**
     * returnPage is handed unchanged to PlotzPlotProfileSelectMenu.open.
     */
    private record Pending(String location, int returnPage) {
    }

    private static final Map<UUID, Pending> WAITING = new ConcurrentHashMap<>();

    private PlotNameInputManager() {
    }

    public static void waitForRename(ServerPlayer player, String location, int returnPage) {
        WAITING.put(player.getUUID(), new Pending(location, returnPage));
        EconomyMCChatInputOpener.open(player, LanguageManager.tr("plots.rename.prompt"));
    }

    public static boolean handleChat(ServerPlayer player, String message) {
        // Returning false leaves the message to other chat handling whenever no session for this
        // class is active or nothing is pending.
        if (!EconomyMCChatInputSessionManager.isActive(player, PlotNameInputManager.class)) return false;
        Pending pending = WAITING.remove(player.getUUID());
        if (pending == null) return false;
        // The name is trimmed, so a message made only of spaces counts as blank and the plot is
        // not renamed.
        String name = message.trim();
        if (name.isEmpty()) player.sendSystemMessage(Component.literal(LanguageManager.tr("plots.rename.blank")));
        else if (PlotzStore.renamePlot(player.getUUID(), pending.location(), name)) {
            player.sendSystemMessage(Component.literal(LanguageManager.format("plots.rename.done", name)));
        } else player.sendSystemMessage(Component.literal(LanguageManager.tr("plots.profiles.plot_missing")));
        PlotzPlotProfileSelectMenu.open(player, pending.location(), pending.returnPage(), 0);
        return true;
    }
}
