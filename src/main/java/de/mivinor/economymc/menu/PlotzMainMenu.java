/*
 * The top-level three-row menu opened by /plotz, with buttons to the plots hub, the notifications
 * menu and admin mode. It has no permission check of its own, so every player can open it, and
 * frozen players can open it too but have each click refused.
 */
package de.mivinor.economymc.menu;

import de.mivinor.economymc.service.LanguageManager;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The menu /plotz opens: plots hub, notifications and admin mode.
 */
public class PlotzMainMenu extends ChestMenu {
    private final ServerPlayer viewer;
    private final SimpleContainer box;

    public static void open(ServerPlayer player) {
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new PlotzMainMenu(id, inv, player), EconomyMCMenuTitle.chestOnly(LanguageManager.tr("main.menu.title"))));
    }

    public PlotzMainMenu(int id, Inventory inv, ServerPlayer viewer) {
        this(id, inv, viewer, new SimpleContainer(27));
    }

    private PlotzMainMenu(int id, Inventory inv, ServerPlayer viewer, SimpleContainer box) {
        super(MenuType.GENERIC_9x3, id, inv, box, 3);
        this.viewer = viewer;
        this.box = box;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < box.getContainerSize(); i++) box.setItem(i, MenuUtil.named(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY), " "));
        box.setItem(11, MenuUtil.named(Items.GRASS_BLOCK, LanguageManager.tr("main.plots"), List.of(LanguageManager.tr("main.plots.lore"))));
        box.setItem(13, MenuUtil.named(Items.BELL, LanguageManager.tr("main.notifications"), List.of(LanguageManager.tr("main.notifications.lore"))));
        box.setItem(15, MenuUtil.named(Items.REDSTONE_BLOCK, LanguageManager.tr("main.admin"), List.of(LanguageManager.tr("main.admin.lore"))));
        // Here the viewer's head takes the bottom-centre slot 22, where the admin menus put their
        // back button.
        MenuUtil.putPlayerInfoHead(box, viewer, 22);
        broadcastChanges();
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        if (EconomyMCRestrictionMenuGuard.blockMenuClick(player, this)) return;
        if (!(player instanceof ServerPlayer sp)) return;
        // These three buttons are the only active slots; every other slot does nothing.
        if (slotId == 11) PlotzPlotsHubMenu.open(sp);
        else if (slotId == 13) PlotzNotificationsMenu.open(sp);
        else if (slotId == 15) PlotzAdminModeMenu.open(sp);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // clicked never calls the base handler and shift-click moves return nothing, so no item
        // leaves the menu.
        return ItemStack.EMPTY;
    }
}
