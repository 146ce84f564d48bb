// Stand-in for Minecraft's AbstractContainerMenu: clicks come from the stand-in console.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public abstract void clicked(int slotId, int button, ContainerInput clickType, Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract void broadcastChanges();
}
