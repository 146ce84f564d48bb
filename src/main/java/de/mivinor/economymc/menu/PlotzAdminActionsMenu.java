/*
 * A three-row chest for operators that opens the treasury-pay and create-money screens, the
 * remove-player screen, and the freeze, buy and sell restriction screens, with a back button to
 * the admin mode menu. Opening and every click check permission level 2 first, then the frozen
 * state, so losing permission while the menu is open still blocks its actions. Buttons sit in
 * fixed slots drawn once in refresh and are matched by slot number in clicked.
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
 * Admin actions: treasury pay, create money, remove player and the three restrictions.
 */
public class PlotzAdminActionsMenu extends ChestMenu {
    private final ServerPlayer viewer;
    private final SimpleContainer box;

    public static void open(ServerPlayer player) {
        // Refusing before openMenu means a player without permission never gets the menu at all.
        if (EconomyMCPrivilegedMenuGuard.blockAdmin(player)) return;
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new PlotzAdminActionsMenu(id, inv, player), EconomyMCMenuTitle.chestOnly(LanguageManager.tr("admin.actions.title"))));
    }

    public PlotzAdminActionsMenu(int id, Inventory inv, ServerPlayer viewer) {
        // 27 slots fill the three rows of nine that the GENERIC_9x3 type expects.
        this(id, inv, viewer, new SimpleContainer(27));
    }

    private PlotzAdminActionsMenu(int id, Inventory inv, ServerPlayer viewer, SimpleContainer box) {
        super(MenuType.GENERIC_9x3, id, inv, box, 3);
        this.viewer = viewer;
        this.box = box;
        // Drawing in the constructor puts the buttons in place before the client first sees the
        // menu.
        refresh();
    }

    private void refresh() {
        // Every slot first gets a gray pane as filler, and the buttons below overwrite their
        // slots.
        for (int i = 0; i < box.getContainerSize(); i++) box.setItem(i, MenuUtil.named(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY), " "));
        box.setItem(10, MenuUtil.named(Items.GOLD_INGOT, LanguageManager.tr("admin.money.treasury_pay")));
        box.setItem(11, MenuUtil.named(Items.EMERALD, LanguageManager.tr("admin.money.create")));
        box.setItem(12, MenuUtil.named(Items.SKELETON_SKULL, LanguageManager.tr("remove_player.menu.title")));
        box.setItem(14, MenuUtil.named(Items.ICE, LanguageManager.tr("restriction.freeze.header")));
        box.setItem(15, MenuUtil.named(Items.REDSTONE_BLOCK, LanguageManager.tr("restriction.buy.header")));
        box.setItem(16, MenuUtil.named(Items.CONCRETE.pick(DyeColor.ORANGE), LanguageManager.tr("restriction.sell.header")));
        box.setItem(22, MenuUtil.named(Items.BARRIER, LanguageManager.tr("common.back")));
        // Slot 18 is the first slot of the bottom row.
        MenuUtil.putPlayerInfoHead(box, viewer, 18);
        broadcastChanges();
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        // Checked again on each click, since permission can change while the menu stays open.
        if (EconomyMCPrivilegedMenuGuard.blockAdmin(player)) return;
        if (EconomyMCRestrictionMenuGuard.blockMenuClick(player, this)) return;
        if (!(player instanceof ServerPlayer sp)) return;
        // Slot 13, the filler slots and the head at slot 18 fall to the empty default and do
        // nothing.
        switch (slotId) {
            case 10 -> PlotzAdminMoneyMenu.open(sp, PlotzAdminMoneyMenu.Mode.TREASURY_PAY);
            case 11 -> PlotzAdminMoneyMenu.open(sp, PlotzAdminMoneyMenu.Mode.CREATE_MONEY);
            case 12 -> PlotzAdminRemovePlayerMenu.open(sp);
            case 14 -> PlotzAdminPlayerRestrictionMenu.open(sp, PlotzAdminPlayerRestrictionMenu.Mode.FROZEN);
            case 15 -> PlotzAdminPlayerRestrictionMenu.open(sp, PlotzAdminPlayerRestrictionMenu.Mode.BUY);
            case 16 -> PlotzAdminPlayerRestrictionMenu.open(sp, PlotzAdminPlayerRestrictionMenu.Mode.SELL);
            case 22 -> PlotzAdminModeMenu.open(sp);
            default -> {
            }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click moves return nothing, and clicked never calls the base handler, so no click
        // moves a display item.
        return ItemStack.EMPTY;
    }
}
