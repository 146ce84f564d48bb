/*
 * The admin entry menu: a three-row chest with one button for the plot economy settings menu, one
 * for the admin actions menu, and a back button to the main menu. Opening and each click require
 * permission level 2 and then reject frozen players before a slot is acted on.
 */
package de.mivinor.economymc.menu;

import de.mivinor.economymc.service.LanguageManager;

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
 * Admin entry: plot economy settings and admin actions.
 */
public class PlotzAdminModeMenu extends ChestMenu {
    private final ServerPlayer viewer;
    private final SimpleContainer box;

    public static void open(ServerPlayer player) {
        if (EconomyMCPrivilegedMenuGuard.blockAdmin(player)) return;
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new PlotzAdminModeMenu(id, inv, player), EconomyMCMenuTitle.chestOnly(LanguageManager.tr("admin.mode.title"))));
    }

    public PlotzAdminModeMenu(int id, Inventory inv, ServerPlayer viewer) {
        this(id, inv, viewer, new SimpleContainer(27));
    }

    private PlotzAdminModeMenu(int id, Inventory inv, ServerPlayer viewer, SimpleContainer box) {
        super(MenuType.GENERIC_9x3, id, inv, box, 3);
        this.viewer = viewer;
        this.box = box;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < box.getContainerSize(); i++) box.setItem(i, MenuUtil.named(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY), " "));
        box.setItem(11, MenuUtil.named(Items.GRASS_BLOCK, LanguageManager.tr("admin.plot.economy.settings")));
        box.setItem(15, MenuUtil.named(Items.GOLD_BLOCK, LanguageManager.tr("admin.actions.title")));
        box.setItem(22, MenuUtil.named(Items.BARRIER, LanguageManager.tr("common.back")));
        // The viewer's head with balance takes slot 18, the bottom-left corner.
        MenuUtil.putPlayerInfoHead(box, viewer, 18);
        broadcastChanges();
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        if (EconomyMCPrivilegedMenuGuard.blockAdmin(player)) return;
        if (EconomyMCRestrictionMenuGuard.blockMenuClick(player, this)) return;
        if (!(player instanceof ServerPlayer sp)) return;
        // Opening another menu replaces this one; slots other than 11, 15 and 22 are ignored.
        if (slotId == 11) PlotzPlotSettingsMenu.open(sp);
        else if (slotId == 15) PlotzAdminActionsMenu.open(sp);
        else if (slotId == 22) PlotzMainMenu.open(sp);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Since clicked never calls the base handler and shift-click moves return nothing, no pane
        // or button can be taken.
        return ItemStack.EMPTY;
    }
}
