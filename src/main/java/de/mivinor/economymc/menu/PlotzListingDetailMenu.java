/*
 * Shows one marketplace listing by id in a three-row chest, reading it from PlotzStore on each
 * draw, so a listing removed since the hub was drawn shows a missing notice instead. The
 * ownListing flag, fixed by the caller when the menu opens, hides the offer button and also
 * disables its slot. Clicking the offer button hands the player to OfferInputManager to type an
 * amount in chat; back returns to the plots hub.
 */
package de.mivinor.economymc.menu;

import de.mivinor.economymc.data.PlotzStore;
import de.mivinor.economymc.service.LanguageManager;
import de.mivinor.economymc.service.OfferInputManager;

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
 * One listing with its offer button; the button is hidden for the seller's own listing.
 */
public class PlotzListingDetailMenu extends ChestMenu {
    private final ServerPlayer viewer;
    private final SimpleContainer box;
    /**
     * Only the id is kept, not the listing record, so refresh and clicked always read the current
     * store entry.
     */
    private final String listingId;
    private final boolean ownListing;

    public static void open(ServerPlayer player, String listingId, boolean ownListing) {
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new PlotzListingDetailMenu(id, inv, player, listingId, ownListing), EconomyMCMenuTitle.chestOnly(LanguageManager.tr("listing.menu.title"))));
    }

    public PlotzListingDetailMenu(int id, Inventory inv, ServerPlayer viewer, String listingId, boolean ownListing) {
        this(id, inv, viewer, listingId, ownListing, new SimpleContainer(27));
    }

    private PlotzListingDetailMenu(int id, Inventory inv, ServerPlayer viewer, String listingId, boolean ownListing, SimpleContainer box) {
        super(MenuType.GENERIC_9x3, id, inv, box, 3);
        this.viewer = viewer;
        this.box = box;
        this.listingId = listingId;
        this.ownListing = ownListing;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < box.getContainerSize(); i++) box.setItem(i, MenuUtil.named(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY), " "));
        PlotzStore.Listing listing = PlotzStore.getListingById(listingId);
        // When the listing is gone only the notice at slot 13 is drawn, with no offer button.
        if (listing == null) box.setItem(13, MenuUtil.named(Items.BARRIER, LanguageManager.tr("offers.listing_missing")));
        else {
            // Title, seller name and price come from the stored listing.
            box.setItem(11, MenuUtil.named(Items.GRASS_BLOCK, "§f" + listing.title(), List.of(
                    LanguageManager.format("listing.seller", listing.sellerName()), LanguageManager.format("listing.price", listing.price()))));
            if (!ownListing) box.setItem(15, MenuUtil.named(Items.EMERALD, LanguageManager.tr("listing.offer.button"), List.of(LanguageManager.tr("listing.offer.button.lore"))));
        }
        MenuUtil.putPlayerInfoHead(box, viewer, 18);
        box.setItem(22, MenuUtil.named(Items.BARRIER, LanguageManager.tr("common.back")));
        broadcastChanges();
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        if (EconomyMCRestrictionMenuGuard.blockMenuClick(player, this)) return;
        if (!(player instanceof ServerPlayer sp)) return;
        // The listing is looked up again on click, so no offer starts for a listing removed after
        // the draw; the ownListing check repeats the draw rule, since slot 15 holds a filler pane
        // for the seller.
        if (slotId == 15 && !ownListing && PlotzStore.getListingById(listingId) != null) OfferInputManager.waitForOffer(sp, listingId);
        else if (slotId == 22) PlotzPlotsHubMenu.open(sp);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
