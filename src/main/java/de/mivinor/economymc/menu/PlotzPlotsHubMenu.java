/*
 * A six-row chest with buttons for the viewer's plot profiles and the offers menu, plus up to 21
 * marketplace listings sorted by title. Each refresh rebuilds a map from slot to the listing drawn
 * there, and clicked consults that map first, so clicking a listing opens its detail menu with a
 * flag telling whether the viewer is its seller. The back button returns to the main menu.
 */
package de.mivinor.economymc.menu;

import de.mivinor.economymc.data.PlotzStore;
import de.mivinor.economymc.service.LanguageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * Plots hub: the viewer's plots, their offers, and the open listings (rows 2 to 4).
 */
public class PlotzPlotsHubMenu extends ChestMenu {
    /**
     * Columns 1 to 7 of the 0-based rows 2, 3 and 4, leaving the edge columns as frame: slot 19 is
     * row 19 / 9 = 2, column 19 % 9 = 1, and slot 43 is row 4, column 7.
     */
    private static final int[] LISTING_SLOTS = {19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
    private final ServerPlayer viewer;
    private final SimpleContainer box;
    /**
     * Holds the listing record as drawn, so a click uses the snapshot from the last refresh rather
     * than the store.
     */
    private final Map<Integer, PlotzStore.Listing> listingBySlot = new HashMap<>();

    public static void open(ServerPlayer player) {
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new PlotzPlotsHubMenu(id, inv, player), EconomyMCMenuTitle.chestOnly(LanguageManager.tr("plots.hub.title"))));
    }

    public PlotzPlotsHubMenu(int id, Inventory inv, ServerPlayer viewer) {
        this(id, inv, viewer, new SimpleContainer(54));
    }

    private PlotzPlotsHubMenu(int id, Inventory inv, ServerPlayer viewer, SimpleContainer box) {
        super(MenuType.GENERIC_9x6, id, inv, box, 6);
        this.viewer = viewer;
        this.box = box;
        refresh();
    }

    private void refresh() {
        // Cleared on each redraw so no slot keeps a listing that is no longer drawn there.
        listingBySlot.clear();
        for (int i = 0; i < box.getContainerSize(); i++) box.setItem(i, MenuUtil.named(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY), " "));
        box.setItem(10, MenuUtil.named(Items.MAP, LanguageManager.tr("plots.hub.my_plots")));
        box.setItem(12, MenuUtil.named(Items.WRITABLE_BOOK, LanguageManager.tr("offers.menu.title")));
        List<PlotzStore.Listing> listings = PlotzStore.getListings();
        // The empty notice sits at slot 31, the centre of the listing area, which is otherwise
        // unused when there are no listings.
        if (listings.isEmpty()) box.setItem(31, MenuUtil.named(Items.PAPER, LanguageManager.tr("plots.hub.no_listings")));
        // Stops at the shorter of the two lengths: with 25 listings only the first 21 by title are
        // shown and the rest get no slot.
        for (int i = 0; i < listings.size() && i < LISTING_SLOTS.length; i++) {
            PlotzStore.Listing listing = listings.get(i);
            box.setItem(LISTING_SLOTS[i], MenuUtil.named(Items.GRASS_BLOCK, "§f" + listing.title(), List.of(
                    LanguageManager.format("listing.seller", listing.sellerName()), LanguageManager.format("listing.price", listing.price()))));
            listingBySlot.put(LISTING_SLOTS[i], listing);
        }
        // Slot 45 is the bottom-left and slot 49 the bottom-centre of the 54-slot box.
        MenuUtil.putPlayerInfoHead(box, viewer, 45);
        box.setItem(49, MenuUtil.named(Items.BARRIER, LanguageManager.tr("common.back")));
        broadcastChanges();
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        if (EconomyMCRestrictionMenuGuard.blockMenuClick(player, this)) return;
        if (!(player instanceof ServerPlayer sp)) return;
        PlotzStore.Listing listing = listingBySlot.get(slotId);
        // The seller check compares the viewer's UUID to the listing's seller id at click time; a
        // listing removed since the draw still opens, and the detail menu then shows it as
        // missing.
        if (listing != null) PlotzListingDetailMenu.open(sp, listing.listingId(), sp.getUUID().equals(listing.sellerId()));
        else if (slotId == 10) PlotzPlotProfilesMenu.open(sp);
        else if (slotId == 12) PlotzOffersMenu.open(sp);
        else if (slotId == 49) PlotzMainMenu.open(sp);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
