// Stand-in for Minecraft's Player: identity, level, permission level and the open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

/**
 * Permission level is fixed when the player is built here; Minecraft reads it from the server's
 * operator settings.
 */
public abstract class Player {
    public AbstractContainerMenu containerMenu;
    private final Level level;
    private final GameProfile gameProfile;
    protected final int permissionLevel;

    protected Player(Level level, GameProfile gameProfile, int permissionLevel) {
        this.level = level;
        this.gameProfile = gameProfile;
        this.permissionLevel = permissionLevel;
    }

    public Level level() { return level; }

    public GameProfile getGameProfile() { return gameProfile; }

    public UUID getUUID() { return gameProfile.id(); }

    public boolean hasPermissions(int level) { return permissionLevel >= level; }
}
