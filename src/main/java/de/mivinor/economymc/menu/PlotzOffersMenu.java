/*
 * Lists the purchase offers addressed to the viewing seller and lets them accept or reject each
 * one. refresh lays out one book per offer and keeps a map from slot to offer id. clicked re-reads
 * the offer from PlotzStore and then either removes it with a rejection notice or passes it to
 * accept. accept first recovers pending marketplace transactions, then re-checks the listing,
 * ownership, restrictions and the buyer's balance. It then splits the amount into tax and seller
 * credit and runs the purchase, notifying both sides only once the purchase completes.
 */
package de.mivinor.economymc.menu;

import de.mivinor.economymc.data.PlotzStore;
import de.mivinor.economymc.service.BalanceManager;
import de.mivinor.economymc.service.EconomyMCPlayerRestrictionManager;
import de.mivinor.economymc.service.EconomyMCRestrictionMessages;
import de.mivinor.economymc.service.LanguageManager;
import de.mivinor.economymc.service.MarketplaceTransactionManager;
import de.mivinor.economymc.service.NotificationManager;
import de.mivinor.economymc.service.PlotEconomyAutoPriceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class PlotzOffersMenu extends ChestMenu {
    private final ServerPlayer viewer;
    private final SimpleContainer box;
    /**
     * Slot-to-offer-id map for the current layout, rebuilt on each refresh.
     */
    private final Map<Integer, String> offerBySlot = new HashMap<>();

    public static void open(ServerPlayer player) {
        // Captures the server player given to open, so the viewer is the one who opened the menu.
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new PlotzOffersMenu(id, inv, player),
                EconomyMCMenuTitle.chestOnly(LanguageManager.tr("offers.menu.title"))));
    }

    public PlotzOffersMenu(int id, Inventory inv, ServerPlayer viewer) {
        this(id, inv, viewer, new SimpleContainer(54));
    }

    private PlotzOffersMenu(int id, Inventory inv, ServerPlayer viewer, SimpleContainer box) {
        super(MenuType.GENERIC_9x6, id, inv, box, 6);
        this.viewer = viewer;
        this.box = box;
        this.refresh();
    }

    private void refresh() {
        this.offerBySlot.clear();
        for (int i = 0; i < this.box.getContainerSize(); ++i) {
            this.box.setItem(i, MenuUtil.named(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY), " "));
        }
        List<PlotzStore.PurchaseOffer> offers = PlotzStore.getOffersForSeller(this.viewer.getUUID());
        if (offers.isEmpty()) {
            // There is no else branch; with no offers the loop below simply runs zero times.
            this.box.setItem(22, MenuUtil.named(Items.PAPER, LanguageManager.tr("offers.none")));
        }
        // Trace: slots 10 to 16 fill first, then 17 hits the column-8 check and becomes 18, so
        // later rows take 18 to 25, 27 to 34 and 36 to 43; at 44 the skip gives 45 and the loop
        // stops, which allows at most 31 offers.
        int slot = 10;
        for (PlotzStore.PurchaseOffer offer : offers) {
            if (slot % 9 == 8) {
                ++slot;
            }
            // Stops before the bottom row, where slot 45 holds the player head and 49 the back
            // button.
            if (slot >= 44) break;
            PlotzStore.Listing listing = PlotzStore.getListingById(offer.listingId());
            // The listing may have been removed since the offer was made, so a placeholder title
            // stands in.
            String title = listing == null ? LanguageManager.tr("offers.listing_missing") : listing.title();
            this.box.setItem(slot, MenuUtil.named(Items.WRITABLE_BOOK, LanguageManager.format("offers.entry", offer.buyerName(), offer.amount()), List.of("§7" + title, LanguageManager.tr("offers.accept") + " §7/ " + LanguageManager.tr("offers.reject"))));
            this.offerBySlot.put(slot, offer.offerId());
            ++slot;
        }
        MenuUtil.putPlayerInfoHead(this.box, this.viewer, 45);
        this.box.setItem(49, MenuUtil.named(Items.BARRIER, LanguageManager.tr("common.back")));
        this.broadcastChanges();
    }

    private void accept(ServerPlayer seller, PlotzStore.PurchaseOffer offer) {
        // Pending marketplace transactions are recovered first, before the listing is read and a
        // new purchase is started.
        MarketplaceTransactionManager.recoverPending(seller.level().getServer());
        PlotzStore.Listing listing = PlotzStore.getListingById(offer.listingId());
        if (listing == null) {
            // An offer whose listing no longer exists cannot be fulfilled, so it is dropped.
            PlotzStore.removeOffer(offer.offerId());
            seller.sendSystemMessage(Component.literal(LanguageManager.tr("offers.listing_missing")));
            return;
        }
        // Both the listing and the offer must name this seller; a mismatch is handled like a
        // missing listing and the offer is removed.
        if (!seller.getUUID().equals(listing.sellerId()) || !seller.getUUID().equals(offer.sellerId())) {
            PlotzStore.removeOffer(offer.offerId());
            seller.sendSystemMessage(Component.literal(LanguageManager.tr("offers.listing_missing")));
            return;
        }
        // A seller-side restriction keeps the offer for later; buyer-side failures below remove
        // the offer and also notify the buyer.
        if (!EconomyMCPlayerRestrictionManager.canSell(listing.sellerId())) {
            seller.sendSystemMessage(Component.literal(EconomyMCRestrictionMessages.sellBlocked(seller.getUUID())));
            return;
        }
        if (!EconomyMCPlayerRestrictionManager.canBuy(offer.buyerId())) {
            PlotzStore.removeOffer(offer.offerId());
            seller.sendSystemMessage(Component.literal(LanguageManager.tr("offers.buyer.restricted")));
            NotificationManager.addPlotOfferRejectedNotification(seller.level().getServer(), offer.buyerId(), BalanceManager.resolveDisplayName(seller.level().getServer(), seller.getUUID()), offer.amount(), listing.title());
            return;
        }
        // Amounts of zero or less, and buyers whose current balance is too low, reject the offer;
        // the balance is read now, not when the offer was made.
        if (offer.amount() <= 0 || BalanceManager.getBalance(offer.buyerId()) < offer.amount()) {
            PlotzStore.removeOffer(offer.offerId());
            seller.sendSystemMessage(Component.literal(LanguageManager.tr("offers.buyer.not_enough")));
            NotificationManager.addPlotOfferRejectedNotification(seller.level().getServer(), offer.buyerId(), BalanceManager.resolveDisplayName(seller.level().getServer(), seller.getUUID()), offer.amount(), listing.title());
            return;
        }
        // Example: if saleTaxAmount(1000) returned 50, the buyer pays 1000 and the seller is
        // credited 950; the max keeps the credit at zero if the tax ever exceeds the amount.
        int tax = PlotEconomyAutoPriceManager.saleTaxAmount(offer.amount());
        int sellerCredit = Math.max(0, offer.amount() - tax);
        boolean completed = MarketplaceTransactionManager.purchaseListing(seller.level().getServer(), listing, offer.buyerId(), offer.buyerName(), offer.amount(), sellerCredit, tax);
        // A failed transfer keeps the offer and sends no notifications.
        if (!completed) {
            seller.sendSystemMessage(Component.literal(LanguageManager.tr("listing.transfer.failed")));
            return;
        }
        // Only an online buyer gets the chat message; the notification call below runs whether or
        // not they are online.
        ServerPlayer buyer = seller.level().getServer().getPlayerList().getPlayer(offer.buyerId());
        if (buyer != null) {
            buyer.sendSystemMessage(Component.literal(LanguageManager.tr("offers.accepted.buyer")));
        }
        NotificationManager.addPlotOfferAcceptedNotification(seller.level().getServer(), offer.buyerId(), BalanceManager.resolveDisplayName(seller.level().getServer(), seller.getUUID()), offer.amount(), listing.title());
        seller.sendSystemMessage(Component.literal(LanguageManager.tr("offers.accepted.seller")));
    }

    @Override
    public void clicked(int slot, int button, ContainerInput clickType, Player player) {
        if (EconomyMCRestrictionMenuGuard.blockMenuClick(player, this)) {
            return;
        }
        if (!(player instanceof ServerPlayer sp)) return;
        // The back button is checked first; offers never reach slot 49, so the two cannot overlap.
        if (slot == 49) {
            PlotzPlotsHubMenu.open(sp);
            return;
        }
        String offerId = this.offerBySlot.get(slot);
        if (offerId == null) {
            return;
        }
        // The offer is re-read from the store because it may have been removed since the layout
        // was built; if it is gone, the menu just redraws.
        PlotzStore.PurchaseOffer offer = PlotzStore.getOfferById(offerId);
        if (offer == null) {
            this.refresh();
            return;
        }
        // Only a plain click answers: button 1 is a right click and rejects, any other button
        // accepts. Hotbar and drop keys and the second half of a double click do nothing.
        if (clickType != ContainerInput.PICKUP) return;
        // The listing is read only for the title in the buyer's notice, and an empty title is used
        // if the listing is gone.
        if (button == 1) {
            PlotzStore.Listing listing = PlotzStore.getListingById(offer.listingId());
            PlotzStore.removeOffer(offer.offerId());
            NotificationManager.addPlotOfferRejectedNotification(sp.level().getServer(), offer.buyerId(), sp.getGameProfile().name(), offer.amount(), listing == null ? "" : listing.title());
            sp.sendSystemMessage(Component.literal(LanguageManager.tr("offers.rejected")));
        } else {
            this.accept(sp, offer);
        }
        // Redraws after either outcome so handled offers disappear; an accept that was blocked or
        // failed leaves the offer in the store, so it still shows.
        this.refresh();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing, so no items move between the player's inventory and the
        // display container.
        return ItemStack.EMPTY;
    }
}
