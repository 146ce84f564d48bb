/*
 * An admin-only three-row chest menu for plot economy settings: the normal and capital claim
 * prices with their auto or manual mode, the sale tax percent, the auto chunk pricing toggle, and
 * an apply-now action. Opening and every click first pass EconomyMCPrivilegedMenuGuard.blockAdmin.
 * refresh reads each value from PlotEconomySettingsManager. Clicks that change a setting directly
 * redraw the menu afterwards. Clicks that hand off to manual price input, the toggle confirmation
 * or the admin mode menu return without redrawing.
 */
package de.mivinor.economymc.menu;

import de.mivinor.economymc.service.LanguageManager;
import de.mivinor.economymc.service.PlotEconomyAutoPriceConfirmManager;
import de.mivinor.economymc.service.PlotEconomyAutoPriceManager;
import de.mivinor.economymc.service.PlotEconomyManualPriceInputManager;
import de.mivinor.economymc.service.PlotEconomySettingsManager;

import java.util.List;

import net.minecraft.network.chat.Component;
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

public class PlotzPlotSettingsMenu extends ChestMenu {
    private final ServerPlayer viewer;
    private final SimpleContainer box;

    public static void open(ServerPlayer player) {
        // When the privileged guard blocks the player, no menu is opened.
        if (EconomyMCPrivilegedMenuGuard.blockAdmin(player)) return;
        player.openMenu(new SimpleMenuProvider((containerId, inventory, ignored)-> new PlotzPlotSettingsMenu(containerId, inventory, player), EconomyMCMenuTitle.chestOnly(LanguageManager.tr("admin.plot.economy.settings"))));
    }

    public PlotzPlotSettingsMenu(int id, Inventory inv, ServerPlayer viewer) {
        this(id, inv, viewer, new SimpleContainer(27));
    }

    private PlotzPlotSettingsMenu(int id, Inventory inv, ServerPlayer viewer, SimpleContainer box) {
        super(MenuType.GENERIC_9x3, id, inv, box, 3);
        this.viewer = viewer;
        this.box = box;
        refresh();
    }

    /**
     * Button 1, the right click, gives -step, and every other button gives +step. With step 1, a
     * left click on a 5% tax makes it 6% and a right click makes it 4%.
     */
    private int delta(int button, int step) {
        return button == 1 ? -step : step;
    }

    private void refresh() {
        for (int i = 0; i < box.getContainerSize(); i++) box.setItem(i, MenuUtil.named(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY), " "));
        box.setItem(4, MenuUtil.named(Items.GRASS_BLOCK, LanguageManager.tr("admin.plot.economy.settings")));
        // The lore shows the current price mode and explains that a left click switches to auto
        // while a right click opens manual entry.
        box.setItem(10, MenuUtil.named(Items.GRASS_BLOCK, LanguageManager.tr("admin.plot.normal_price") + PlotEconomySettingsManager.normalClaimPrice(), List.of(LanguageManager.tr(PlotEconomySettingsManager.normalClaimPriceAuto() ? "admin.plot.price.mode.auto" : "admin.plot.price.mode.manual"), LanguageManager.tr("admin.plot.price.left_auto"), LanguageManager.tr("admin.plot.price.right_manual"))));
        box.setItem(11, MenuUtil.named(Items.BELL, LanguageManager.tr("admin.plot.capital_price") + PlotEconomySettingsManager.capitalClaimPrice(), List.of(LanguageManager.tr(PlotEconomySettingsManager.capitalClaimPriceAuto() ? "admin.plot.price.mode.auto" : "admin.plot.price.mode.manual"), LanguageManager.tr("admin.plot.price.left_auto"), LanguageManager.tr("admin.plot.price.right_manual"))));
        box.setItem(12, MenuUtil.named(Items.GOLD_INGOT, LanguageManager.tr("admin.plot.sale_tax") + PlotEconomySettingsManager.saleTaxPercent() + "%", List.of(LanguageManager.tr("admin.plot.sale_tax.lore"), LanguageManager.tr("admin.plot.click_adjust"))));

        boolean auto = PlotEconomySettingsManager.autoChunkPricesEnabled();
        // A clock shows auto chunk pricing is enabled and grey dye shows it is disabled. Clicking
        // only requests the toggle through the confirm manager.
        box.setItem(14, MenuUtil.named(auto ? Items.CLOCK : Items.DYE.pick(DyeColor.GRAY), auto ? LanguageManager.tr("admin.plot.auto_price.enabled") : LanguageManager.tr("admin.plot.auto_price.disabled"), List.of(LanguageManager.tr("admin.plot.auto_price.lore1"), LanguageManager.tr("admin.plot.auto_price.lore2"), LanguageManager.tr("admin.plot.auto_price.request"))));
        box.setItem(15, MenuUtil.named(Items.REPEATER, LanguageManager.tr("admin.plot.auto_price.apply")));
        box.setItem(16, MenuUtil.named(Items.BARRIER, LanguageManager.tr("common.back")));
        // The viewer's info head sits in slot 22, the middle of the bottom row.
        MenuUtil.putPlayerInfoHead(box, viewer, 22);

        broadcastChanges();
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        // Admin rights are checked again on every click, not only when the menu is opened.
        if (EconomyMCPrivilegedMenuGuard.blockAdmin(player)) return;
        if (EconomyMCRestrictionMenuGuard.blockMenuClick(player, this)) return;
        if (!(player instanceof ServerPlayer sp)) return;
        if (slotId == 10) {
            // Only button 0 switches the price to auto. Any other button starts the manual price
            // prompt and returns before refresh.
            if (button == 0) PlotEconomySettingsManager.setNormalClaimPriceAuto(true);
            else { PlotEconomyManualPriceInputManager.begin(sp, PlotEconomyManualPriceInputManager.PriceType.NORMAL); return; }
        } else if (slotId == 11) {
            if (button == 0) PlotEconomySettingsManager.setCapitalClaimPriceAuto(true);
            else { PlotEconomyManualPriceInputManager.begin(sp, PlotEconomyManualPriceInputManager.PriceType.CAPITAL); return; }
        } else if (slotId == 12) PlotEconomySettingsManager.setSaleTaxPercent(PlotEconomySettingsManager.saleTaxPercent() + delta(button, 1));
        else if (slotId == 14) { PlotEconomyAutoPriceConfirmManager.requestToggle(sp); return; }
        else if (slotId == 15) {
            // The auto prices are applied at once. The branch then falls through to refresh, so
            // the price items show the new values.
            PlotEconomyAutoPriceManager.applyNow();
            sp.sendSystemMessage(Component.literal(LanguageManager.tr("admin.plot.auto_price.applied")));
        } else if (slotId == 16) {
            // Back leaves for the admin mode menu, so this menu is not redrawn.
            PlotzAdminModeMenu.open(sp);
            return;
        }
        // Clicks on glass or the head also reach this point and simply redraw the menu.
        refresh();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicks move no items.
        return ItemStack.EMPTY;
    }
}
