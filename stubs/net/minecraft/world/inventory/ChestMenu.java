// Stand-in for Minecraft's ChestMenu: broadcastChanges prints the open chest's slots that are not filler.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * Type, container id and rows are ignored and no slots are built; broadcastChanges prints named
 * items and lore instead of sending slot updates.
 */
public abstract class ChestMenu extends AbstractContainerMenu {
    private final Inventory inventory;
    private final SimpleContainer container;

    public ChestMenu(MenuType type, int containerId, Inventory inventory, SimpleContainer container, int rows) {
        this.inventory = inventory;
        this.container = container;
    }

    @Override
    public void broadcastChanges() {
        if (inventory.player.containerMenu != this || !(inventory.player instanceof ServerPlayer player)) return;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            String name = stack.getHoverName().getString();
            if (stack.isEmpty() || name.isBlank()) continue;
            out.append("\n  ").append(i).append(": ").append(name);
            ItemLore lore = stack.get(DataComponents.LORE);
            if (lore != null) for (Component line : lore.lines()) out.append(" | ").append(line.getString());
        }
        player.level().getServer().print("[slots " + player.getGameProfile().name() + "]" + out);
    }
}
