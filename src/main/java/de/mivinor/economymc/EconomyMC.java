/*
 * Wires the mod into the server event bus: a /plotz command opens the main menu for the calling
 * player, a server-start hook points storage at the server's economymc folder and loads the saved
 * stores, a login hook records the joining player's profile, and a chat hook routes typed lines to
 * whichever input manager is waiting on that player. Menus and chat prompts work on the state
 * these loads fill, so the start hook runs before any of them can use it.
 */
package de.mivinor.economymc;

import de.mivinor.economymc.data.PlotzStore;
import de.mivinor.economymc.menu.PlotzMainMenu;
import de.mivinor.economymc.service.AdminMoneyInputManager;
import de.mivinor.economymc.service.AdminSettingsManager;
import de.mivinor.economymc.service.BalanceManager;
import de.mivinor.economymc.service.EconomyMCPlayerRestrictionManager;
import de.mivinor.economymc.service.EconomyMCStorage;
import de.mivinor.economymc.service.MarketplaceTransactionManager;
import de.mivinor.economymc.service.MinecraftProfileResolver;
import de.mivinor.economymc.service.NotificationManager;
import de.mivinor.economymc.service.OfferInputManager;
import de.mivinor.economymc.service.PlotEconomyAutoPriceConfirmManager;
import de.mivinor.economymc.service.PlotEconomyAutoPriceManager;
import de.mivinor.economymc.service.PlotEconomyManualPriceInputManager;
import de.mivinor.economymc.service.PlotEconomySettingsManager;
import de.mivinor.economymc.service.PlotNameInputManager;
import de.mivinor.economymc.service.ProfileTextureCacheManager;

import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

@Mod("economymc")
public final class EconomyMC {
    public EconomyMC() {
        // getPlayerOrException throws for a source that is not a player, such as the console, so
        // the menu only opens for players; the returned 1 counts as one successful execution.
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> event.getDispatcher().register(Commands.literal("plotz").executes(ctx -> {
            PlotzMainMenu.open(ctx.getSource().getPlayerOrException());
            return 1;
        })));
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, event -> onServerStarted(event.getServer()));
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> {
            // Only server-side players are recorded; other entities in the event are ignored.
            if (event.getEntity() instanceof ServerPlayer player) MinecraftProfileResolver.recordCurrentPlayer(player);
        });
        NeoForge.EVENT_BUS.addListener(ServerChatEvent.class, EconomyMC::onChat);
    }

    private static void onServerStarted(MinecraftServer server) {
        // The directory is set before any load so each store reads its file from the economymc
        // folder under the server directory.
        EconomyMCStorage.setDirectory(server.getServerDirectory().resolve("economymc"));
        AdminSettingsManager.load();
        BalanceManager.load();
        ProfileTextureCacheManager.load();
        PlotzStore.load();
        NotificationManager.load();
        EconomyMCPlayerRestrictionManager.load();
        PlotEconomySettingsManager.load();
        MarketplaceTransactionManager.load();
        System.out.println("[EconomyMC] Preparing profiles of " + MinecraftProfileResolver.prepareKnownProfileCache(server) + " accounts.");
        // Auto chunk pricing runs only when the loaded settings enable it, and only after all the
        // stores above are loaded.
        if (PlotEconomySettingsManager.autoChunkPricesEnabled()) PlotEconomyAutoPriceManager.applyNow();
    }

    /** Each chat-input manager consumes the line only when it owns the player's session. */
    private static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        String message = event.getRawText();
        // The || chain stops at the first manager that accepts the line, so at most one manager
        // handles it and this order decides which one; cancelling keeps the consumed line out of
        // public chat.
        if (OfferInputManager.handleChat(player, message)
                || PlotNameInputManager.handleChat(player, message)
                || PlotEconomyManualPriceInputManager.handleChat(player, message)
                || PlotEconomyAutoPriceConfirmManager.handleChat(player, message)
                || AdminMoneyInputManager.handleChat(player, message)) {
            event.setCanceled(true);
        }
    }
}
