package de.mivinor.economymc.service;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class EconomyMCChatInputOpener {
    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private EconomyMCChatInputOpener() {
    }

    /** Closes the menu, sends the prompt and starts a chat-input session owned by the calling class. */
    public static void open(ServerPlayer player, String prompt) {
        Class<?> owner = WALKER.getCallerClass();
        player.closeContainer();
        player.sendSystemMessage(Component.literal(prompt));
        EconomyMCChatInputSessionManager.start(player, owner);
    }
}
