/*
 * Collects a manual claim price from an admin by chat. begin records whether the normal or the
 * capital price is awaited and opens a chat-input session owned by this class. handleChat consumes
 * the next reply while that session is active.
 */
package de.mivinor.economymc.service;

import de.mivinor.economymc.menu.PlotzPlotSettingsMenu;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class PlotEconomyManualPriceInputManager {
    public enum PriceType {
        NORMAL,
        CAPITAL
    }

    private static final Map<UUID, PriceType> WAITING = new ConcurrentHashMap<>();

    private PlotEconomyManualPriceInputManager() {
    }

    public static void begin(ServerPlayer player, PriceType type) {
        WAITING.put(player.getUUID(), type);
        EconomyMCChatInputOpener.open(player, LanguageManager.tr("admin.plot.price.prompt"));
    }

    /** A positive price switches that price to manual; any reply ends the wait. */
    public static boolean handleChat(ServerPlayer player, String message) {
        if (!EconomyMCChatInputSessionManager.isActive(player, PlotEconomyManualPriceInputManager.class)) return false;
        PriceType type = WAITING.remove(player.getUUID());
        if (type == null) return false;
        long price;
        // Text that is not a whole number, such as "12.5" or "abc", becomes 0 and is rejected like
        // zero or a negative value.
        try {
            price = Long.parseLong(message.trim());
        } catch (NumberFormatException ex) {
            price = 0;
        }
        if (price <= 0) {
            player.sendSystemMessage(Component.literal(LanguageManager.tr("admin.plot.price.invalid")));
        } else {
            if (type == PriceType.NORMAL) PlotEconomySettingsManager.setNormalClaimPrice(price, false);
            else PlotEconomySettingsManager.setCapitalClaimPrice(price, false);
            player.sendSystemMessage(Component.literal(LanguageManager.format("admin.plot.price.set", price)));
        }
        // The settings menu reopens whatever the reply was, because opening the chat prompt closed
        // it.
        PlotzPlotSettingsMenu.open(player);
        return true;
    }
}
