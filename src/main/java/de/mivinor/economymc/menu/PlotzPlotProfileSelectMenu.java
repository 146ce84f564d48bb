/*
 * Shows a six-row chest menu in which the viewer picks the claim profile for one of their owned
 * plots, given by its location string. Each refresh reads the owned plot and the profile list from
 * OpacBridge and lays out up to 28 profiles for the current page. The profile whose index matches
 * the stored profile is shown in lime. A click can go back to the plot list at returnPage, start a
 * rename prompt, or move to another page. A click on a profile reassigns the plot to it and then
 * reopens the menu on the same page, so the menu is rebuilt from fresh data.
 */
package de.mivinor.economymc.menu;

import de.mivinor.economymc.data.PlotzStore;
import de.mivinor.economymc.service.LanguageManager;
import de.mivinor.economymc.service.OpacBridge;
import de.mivinor.economymc.service.PlotNameInputManager;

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

public final class PlotzPlotProfileSelectMenu extends ChestMenu {
    /**
     * These are the 28 inner slots of the 9x6 grid: rows two to five, columns two to eight. The
     * array position is the index within a page, so index 0 is slot 10 and index 7 is slot 19.
     */
    private static final int[] CONTENT = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };

    private final ServerPlayer viewer;
    private final SimpleContainer box;
    private final String location;
    private final int returnPage;
    private final int page;
    /**
     * refresh takes this snapshot and clicked reads it, so a click resolves against the same list
     * that was drawn. The list stays empty until the first refresh.
     */
    private List<OpacBridge.ClaimProfile> profiles = List.of();

    public static void open(ServerPlayer player, String location, int returnPage, int page) {
        // Paging and reassigning open a new menu instance instead of redrawing this one. The
        // lambda uses the captured player and ignores the provider's player argument.
        player.openMenu(new SimpleMenuProvider((id, inv, ignored) -> new PlotzPlotProfileSelectMenu(id, inv, player, location, returnPage, page), EconomyMCMenuTitle.chestOnly(LanguageManager.tr("plots.profiles.select_menu"))));
    }

    private PlotzPlotProfileSelectMenu(int id, Inventory inventory, ServerPlayer viewer, String location, int returnPage, int page) {
        this(id, inventory, viewer, location, returnPage, page, new SimpleContainer(54));
    }

    private PlotzPlotProfileSelectMenu(int id, Inventory inventory, ServerPlayer viewer, String location, int returnPage, int page, SimpleContainer box) {
        super(MenuType.GENERIC_9x6, id, inventory, box, 6);
        this.viewer = viewer;
        this.box = box;
        this.location = location;
        // Negative pages are clamped to 0, so the start offsets computed later are never negative.
        this.returnPage = Math.max(0, returnPage);
        this.page = Math.max(0, page);
        refresh();
    }

    private void refresh() {
        // Every slot is first filled with grey glass, which clears profile items and arrows left
        // over from an earlier draw.
        for (int i = 0; i < box.getContainerSize(); i++) box.setItem(i, MenuUtil.named(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY), " "));
        PlotzStore.PlotEntry plot = PlotzStore.getOwnedPlot(viewer.getUUID(), location);
        profiles = List.copyOf(OpacBridge.listClaimProfiles(viewer));
        // If the viewer no longer owns a plot at this location, the menu shows only this barrier
        // notice and the back button, with no profiles, arrows or rename item.
        if (plot == null) box.setItem(22, MenuUtil.named(Items.BARRIER, LanguageManager.tr("plots.profiles.plot_missing")));
        else {
            OpacBridge.ClaimProfile currentProfile = OpacBridge.getStoredPlotProfile(viewer, location);
            String currentLabel = currentProfile == null ? LanguageManager.tr("plots.profiles.unknown") : PlotzPlotProfilesMenu.displayProfile(currentProfile.id());
            box.setItem(4, MenuUtil.named(Items.NAME_TAG, "§f" + plot.title(), List.of(LanguageManager.tr("plots.profiles.current") + currentLabel)));
            // For example, page 2 gives a start of 56, so the slots show profiles 56 to 83, as far
            // as that many exist.
            int start = page * CONTENT.length;
            for (int i = 0; i < CONTENT.length && start + i < profiles.size(); i++) {
                OpacBridge.ClaimProfile profile = profiles.get(start + i);
                // The active profile is matched by index, not by id. When no profile is stored, no
                // entry is lime.
                boolean active = currentProfile != null && profile.index() == currentProfile.index();
                box.setItem(CONTENT[i], MenuUtil.named(
                        Items.DYE.pick(active ? DyeColor.LIME : DyeColor.LIGHT_BLUE),
                        (active ? "§a" : "§f") + PlotzPlotProfilesMenu.displayProfile(profile.id()),
                        List.of(active ? LanguageManager.tr("plots.profiles.active") : LanguageManager.tr("plots.profiles.assign"))
                ));
            }
            if (page > 0) box.setItem(45, MenuUtil.named(Items.ARROW, LanguageManager.tr("common.previous")));
            // The next arrow appears only when profiles exist past this page. With exactly 28
            // profiles on page 0, 0 + 28 < 28 is false, so no arrow is shown.
            if (start + CONTENT.length < profiles.size()) box.setItem(53, MenuUtil.named(Items.ARROW, LanguageManager.tr("common.next")));
            box.setItem(47, MenuUtil.named(Items.NAME_TAG, LanguageManager.tr("plots.profiles.rename_button"), List.of(LanguageManager.format("plots.profiles.rename_button.lore", plot.title()))));
        }
        box.setItem(49, MenuUtil.named(Items.BARRIER, LanguageManager.tr("common.back")));
        broadcastChanges();
    }

    @Override
    public void clicked(int slot, int button, ContainerInput clickType, Player player) {
        // The restriction guard runs before any slot is handled, so a blocked click changes
        // nothing.
        if (EconomyMCRestrictionMenuGuard.blockMenuClick(player, this)) return;
        if (!(player instanceof ServerPlayer sp)) return;
        // Back returns to the plot list on the page it was opened from, not to page 0.
        if (slot == 49) { PlotzPlotProfilesMenu.open(sp, returnPage); return; }
        if (slot == 47) { PlotNameInputManager.waitForRename(sp, location, returnPage); return; }
        // The arrow checks repeat the conditions used when drawing, so clicking glass in slot 45
        // or 53 does nothing.
        if (slot == 45 && page > 0) { open(sp, location, returnPage, page - 1); return; }
        if (slot == 53 && (page + 1) * CONTENT.length < profiles.size()) { open(sp, location, returnPage, page + 1); return; }
        // contentIndex returns -1 for slots outside the grid. That makes absolute meaningless, but
        // the local < 0 test below rejects it before any list access.
        int local = contentIndex(slot), absolute = page * CONTENT.length + local;
        if (local < 0 || absolute >= profiles.size()) return;
        OpacBridge.ClaimProfile target = profiles.get(absolute);
        // Ownership is checked again at click time, because the plot may have been lost since the
        // menu was drawn. If it is gone, the viewer is sent back to the list.
        PlotzStore.PlotEntry plot = PlotzStore.getOwnedPlot(sp.getUUID(), location);
        if (plot == null) { PlotzPlotProfilesMenu.open(sp, returnPage); return; }
        OpacBridge.ClaimProfile currentProfile = OpacBridge.getStoredPlotProfile(sp, location);
        // Clicking the profile that is already active only redraws; no reassignment happens and no
        // message is sent.
        if (currentProfile != null && currentProfile.index() == target.index()) { refresh(); return; }
        boolean success = OpacBridge.reassignStoredPlotProfile(sp, location, target.index());
        sp.sendSystemMessage(Component.literal(success
                ? LanguageManager.format("plots.profiles.changed", PlotzPlotProfilesMenu.displayProfile(target.id()))
                : LanguageManager.tr("plots.profiles.change_failed")));
        // The menu reopens on the same page whether or not the reassignment worked, so the stored
        // profile is read again and the lime marker follows the result.
        open(sp, location, returnPage, page);
    }

    /**
     * Does a linear search of CONTENT and returns -1 when the slot is not one of the 28 content
     * slots.
     */
    private static int contentIndex(int slot) {
        for (int i = 0; i < CONTENT.length; i++) if (CONTENT[i] == slot) return i;
        return -1;
    }

    /**
     * Shift-clicks move nothing into or out of the menu.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
