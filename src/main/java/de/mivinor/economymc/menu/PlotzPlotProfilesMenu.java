/*
 * Lists the viewer's owned plots in a six-row chest menu, 28 per page. Each entry shows the plot's
 * stored claim profile and chunk count, with a gold ingot for capitals and a map otherwise.
 * refresh first syncs owned claims through OpacBridge, ignoring failures apart from a log line. It
 * then sorts the plots by title, case-insensitively, with location as the tiebreak, and keeps that
 * order in plots for click handling. Clicking a plot opens PlotzPlotProfileSelectMenu for its
 * location at profile page 0 and passes this page along, so that menu's back button returns here.
 * displayProfile is shared with that menu to render profile ids.
 */
package de.mivinor.economymc.menu;

import de.mivinor.economymc.data.PlotzStore;
import de.mivinor.economymc.service.LanguageManager;
import de.mivinor.economymc.service.OpacBridge;

import java.util.ArrayList;
import java.util.Comparator;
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

public final class PlotzPlotProfilesMenu extends ChestMenu {
    private static final int[] CONTENT = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };
    private final ServerPlayer viewer;
    private final SimpleContainer box;
    private final int page;
    /**
     * refresh fills this list in the order drawn, and clicked indexes into it, so its order must
     * match the slots.
     */
    private final List<PlotzStore.PlotEntry> plots = new ArrayList<>();

    public static void open(ServerPlayer player) { open(player, 0); }

    public static void open(ServerPlayer player, int page) {
        player.openMenu(new SimpleMenuProvider((containerId, inventory, ignored) -> new PlotzPlotProfilesMenu(containerId, inventory, player, page), EconomyMCMenuTitle.chestOnly(LanguageManager.tr("plots.profiles.menu"))));
    }

    public PlotzPlotProfilesMenu(int containerId, Inventory inventory, ServerPlayer viewer, int page) {
        this(containerId, inventory, viewer, page, new SimpleContainer(54));
    }

    private PlotzPlotProfilesMenu(int containerId, Inventory inventory, ServerPlayer viewer, int page, SimpleContainer box) {
        super(MenuType.GENERIC_9x6, containerId, inventory, box, 6);
        this.viewer = viewer;
        this.box = box;
        // Negative pages are clamped to 0, the same as in the select menu.
        this.page = Math.max(0, page);
        refresh();
    }

    private void refresh() {
        // A failed claim sync must not keep the menu from opening
        try {
            OpacBridge.syncOwnedClaims(viewer);
        } catch (Throwable error) {
            // Only the error class and message are printed. The menu is then built from whatever
            // the store currently holds.
            System.err.println("[EconomyMC] Plot-profile display sync failed: " + error.getClass().getName() + ": " + error.getMessage());
        }
        PlotzStore.ensureOwnedPlotNames(viewer.getUUID());
        for (int i = 0; i < box.getContainerSize(); i++) box.setItem(i, MenuUtil.named(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY), " "));
        List<PlotzStore.PlotEntry> current = new ArrayList<>(PlotzStore.getOwnedPlots(viewer.getUUID()));
        // String.CASE_INSENSITIVE_ORDER treats "Alpha" and "alpha" as equal, so location decides
        // their order. For example, "alpha" at a and "Alpha" at b come before "beta".
        current.sort(Comparator.comparing(PlotzStore.PlotEntry::title, String.CASE_INSENSITIVE_ORDER).thenComparing(PlotzStore.PlotEntry::location));
        // The list is cleared and refilled, not replaced, because the field is final.
        plots.clear();
        plots.addAll(current);
        int start = page * CONTENT.length;
        // As in the select menu, start + i stops the loop at the end of the list, so a short last
        // page leaves glass in the remaining slots.
        for (int i = 0; i < CONTENT.length && start + i < plots.size(); i++) {
            PlotzStore.PlotEntry p = plots.get(start + i);
            OpacBridge.ClaimProfile currentProfile = OpacBridge.getStoredPlotProfile(viewer, p.location());
            String profile = currentProfile == null ? LanguageManager.tr("plots.profiles.unknown") : displayProfile(currentProfile.id());
            box.setItem(CONTENT[i], MenuUtil.named(p.capital() ? Items.GOLD_INGOT : Items.MAP, "§f" + p.title(), List.of(LanguageManager.tr("plots.profiles.profile") + profile, LanguageManager.tr("plots.profiles.chunks") + p.chunkCount(), LanguageManager.tr("plots.profiles.open_property"))));
        }
        if (page > 0) box.setItem(45, MenuUtil.named(Items.ARROW, LanguageManager.tr("common.previous")));
        if (start + CONTENT.length < plots.size()) box.setItem(53, MenuUtil.named(Items.ARROW, LanguageManager.tr("common.next")));
        box.setItem(49, MenuUtil.named(Items.BARRIER, LanguageManager.tr("common.back")));
        // The player info head goes in slot 48, next to the back button in slot 49.
        MenuUtil.putPlayerInfoHead(box, viewer, 48);
        broadcastChanges();
    }

    @Override public void clicked(int slot, int button, ContainerInput clickType, Player player) {
        if (EconomyMCRestrictionMenuGuard.blockMenuClick(player, this)) return;
        if (!(player instanceof ServerPlayer sp)) return;
        if (slot == 49) { PlotzPlotsHubMenu.open(sp); return; }
        if (slot == 45 && page > 0) { open(sp, page - 1); return; }
        if (slot == 53 && (page + 1) * CONTENT.length < plots.size()) { open(sp, page + 1); return; }
        // The loop returns on any content slot, even an empty one past the end of the list, so
        // nothing after it runs for grid slots.
        for (int i = 0; i < CONTENT.length; i++) if (slot == CONTENT[i]) {
            int index = page * CONTENT.length + i;
            // This page becomes the select menu's returnPage, and profile paging starts at 0.
            if (index >= 0 && index < plots.size()) PlotzPlotProfileSelectMenu.open(sp, plots.get(index).location(), page, 0);
            return;
        }
    }

    /**
     * A null, blank or "main" id in any case maps to the main label, and "mixed" in any case maps
     * to the mixed label. Any other id is shown as it is, so "Farm" stays "Farm".
     */
    static String displayProfile(String id) {
        if (id == null || id.isBlank() || "main".equalsIgnoreCase(id)) return LanguageManager.tr("plots.profiles.main");
        if ("mixed".equalsIgnoreCase(id)) return LanguageManager.tr("plots.profiles.mixed");
        return id;
    }

    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
