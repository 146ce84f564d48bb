// Stand-in for Minecraft's CommandSourceStack: who runs a command, at which permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public record CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, boolean suppressed,
                                 CommandResultCallback callback) {
    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this(server, player, permissionLevel, false, (success, result) -> {});
    }

    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(server, player, permissionLevel, true, callback); }

    public CommandSourceStack withCallback(CommandResultCallback callback) { return new CommandSourceStack(server, player, permissionLevel, suppressed, callback); }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /**
     * Unlike Minecraft, the message gets no red styling. Without a player, it is printed through
     * the server with a "[server]" prefix.
     */
    public void sendFailure(Component message) {
        if (suppressed) return;
        if (player != null) player.sendSystemMessage(message);
        else server.print("[server] " + message.getString());
    }
}
