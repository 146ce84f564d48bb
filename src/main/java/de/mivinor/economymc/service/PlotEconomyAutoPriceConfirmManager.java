/*
 * Asks an admin to confirm switching automatic chunk prices on or off by typing a translated word
 * in chat. requestToggle marks the player as waiting and opens a chat-input session owned by this
 * class. handleChat acts only when both that session and the waiting mark are present, then
 * reopens the plot settings menu.
 */
package de.mivinor.economymc.service;

import de.mivinor.economymc.menu.PlotzPlotSettingsMenu;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class PlotEconomyAutoPriceConfirmManager {
    private static final Set<UUID> WAITING = ConcurrentHashMap.newKeySet();

    private PlotEconomyAutoPriceConfirmManager() {
    }

    public static void requestToggle(ServerPlayer player) {
        WAITING.add(player.getUUID());
        EconomyMCChatInputOpener.open(player, LanguageManager.format("admin.plot.auto_price.confirm", LanguageManager.tr("admin.plot.auto_price.confirm_word")));
    }

    /** Only the confirmation word toggles automatic chunk prices; any other reply cancels. */
    public static boolean handleChat(ServerPlayer player, String message) {
        if (!EconomyMCChatInputSessionManager.isActive(player, PlotEconomyAutoPriceConfirmManager.class)) return false;
        // Removing the mark makes each request consume a single reply, so a second message falls
        // through with false.
        if (!WAITING.remove(player.getUUID())) return false;
        // The reply is trimmed and compared case-insensitively with the word in the admin's
        // current language.
        if (message.trim().equalsIgnoreCase(LanguageManager.tr("admin.plot.auto_price.confirm_word"))) {
            boolean enabled = !PlotEconomySettingsManager.autoChunkPricesEnabled();
            PlotEconomySettingsManager.setAutoChunkPricesEnabled(enabled);
            player.sendSystemMessage(Component.literal(LanguageManager.tr(enabled ? "admin.plot.auto_price.enabled" : "admin.plot.auto_price.disabled")));
        } else {
            player.sendSystemMessage(Component.literal(LanguageManager.tr("admin.plot.auto_price.cancelled")));
        }
        PlotzPlotSettingsMenu.open(player);
        return true;
    }
}
