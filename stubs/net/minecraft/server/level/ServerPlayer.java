// Stand-in for Minecraft's ServerPlayer: messages and menus are printed on the stand-in console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int nextContainerId;

    public ServerPlayer(MinecraftServer server, GameProfile profile, int permissionLevel) {
        super(new Level(server), profile, permissionLevel);
        this.server = server;
    }

    public void sendSystemMessage(Component message) {
        server.print("[to " + getGameProfile().name() + "] " + message.getString());
    }

    public void openMenu(SimpleMenuProvider provider) {
        containerMenu = provider.createMenu(++nextContainerId, new Inventory(this), this);
        server.print("[menu " + getGameProfile().name() + "] " + provider.getDisplayName().getString());
        containerMenu.broadcastChanges();
    }

    public void closeContainer() {
        if (containerMenu == null) return;
        // Closing leaves no menu at all and never calls removed, whereas Minecraft calls removed
        // and returns to the inventory menu.
        containerMenu = null;
        server.print("[menu " + getGameProfile().name() + "] closed");
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }
}
