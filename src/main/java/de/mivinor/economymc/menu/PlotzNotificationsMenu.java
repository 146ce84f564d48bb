/*
 * Shows the viewing player's latest notifications in a six-row chest menu and lets them mark
 * entries as read. Opening builds a fresh menu bound to that player. refresh fills every slot with
 * gray panes, lays out up to 28 entries in the inner slots and records which slot holds which
 * entry id. Clicks look up that map: an entry marks one notification read, the lime button marks
 * all of them read, and both redraw the grid; the barrier opens the main menu.
 */
package de.mivinor.economymc.menu;

import de.mivinor.economymc.service.LanguageManager;
import de.mivinor.economymc.service.NotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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

public class PlotzNotificationsMenu extends ChestMenu {
    /**
     * Inner block of the 9x6 grid, columns 1 to 7 of rows 1 to 4, so the border is left alone; its
     * length of 28 also caps how many notifications are requested.
     */
    private static final int[] ENTRY_SLOTS = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
    private final ServerPlayer viewer;
    private final SimpleContainer box;
    /**
     * Slot-to-notification-id map for the current layout; it is cleared on every refresh so a slot
     * never points at an entry that is no longer shown there.
     */
    private final Map<Integer, String> entryBySlot = new HashMap<>();

    public static void open(ServerPlayer player) {
        // The factory uses the server player passed to open rather than its own player argument,
        // so the viewer is always the one who opened the menu.
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new PlotzNotificationsMenu(id, inv, player),
                EconomyMCMenuTitle.chestOnly(LanguageManager.tr("notification.menu.title"))));
    }

    public PlotzNotificationsMenu(int id, Inventory inv, ServerPlayer viewer) {
        this(id, inv, viewer, new SimpleContainer(54));
    }

    private PlotzNotificationsMenu(int id, Inventory inv, ServerPlayer viewer, SimpleContainer box) {
        // Six rows of nine give exactly the 54 slots the container was created with.
        super(MenuType.GENERIC_9x6, id, inv, box, 6);
        this.viewer = viewer;
        this.box = box;
        // Content is built in the constructor, so the menu is filled before the client first shows
        // it.
        this.refresh();
    }

    private void refresh() {
        this.entryBySlot.clear();
        for (int i = 0; i < this.box.getContainerSize(); ++i) {
            // Every slot starts as a blank-named gray pane, so any slot not overwritten below
            // shows as filler.
            this.box.setItem(i, MenuUtil.named(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY), " "));
        }
        List<NotificationManager.NotificationEntry> entries = NotificationManager.latest(this.viewer.getUUID(), ENTRY_SLOTS.length);
        if (entries.isEmpty()) {
            // Slot 22 is row 2, column 4, the middle of the grid.
            this.box.setItem(22, MenuUtil.named(Items.PAPER, LanguageManager.tr("notification.empty")));
        } else {
            // The second bound keeps the loop inside ENTRY_SLOTS even if latest returns more
            // entries than were asked for.
            for (int i = 0; i < entries.size() && i < ENTRY_SLOTS.length; ++i) {
                NotificationManager.NotificationEntry entry = entries.get(i);
                int slot = ENTRY_SLOTS[i];
                List<String> lore = new ArrayList<>();
                lore.add(LanguageManager.tr("notification.category") + this.categoryName(entry.category()));
                lore.add(LanguageManager.tr("notification.time") + NotificationManager.formatTime(entry.createdAt()));
                lore.add(LanguageManager.tr("notification.message") + entry.message());
                lore.add(entry.read() ? LanguageManager.tr("notification.read") : LanguageManager.tr("notification.unread"));
                lore.add(LanguageManager.tr("notification.click_mark_read"));
                // Unread entries show as a map with a yellow bullet and read ones as gray paper,
                // so state is visible without reading the lore.
                this.box.setItem(slot, MenuUtil.named(entry.read() ? Items.PAPER : Items.MAP, (entry.read() ? "§7" : "§e● ") + entry.title(), lore));
                this.entryBySlot.put(slot, entry.id());
            }
        }
        this.box.setItem(45, MenuUtil.playerInfoHead(this.viewer));
        this.box.setItem(49, MenuUtil.named(Items.CONCRETE.pick(DyeColor.LIME), LanguageManager.tr("notification.mark_all_read")));
        this.box.setItem(53, MenuUtil.named(Items.BARRIER, LanguageManager.tr("common.back")));
        // Pushes the new contents to the client; this is needed because refresh also runs after
        // clicks, while the menu is open.
        this.broadcastChanges();
    }

    /**
     * Known keys match case-insensitively, for example "BANK" gives the bank label; null or blank
     * falls back to the general label, and any other value is shown as stored.
     */
    private String categoryName(String category) {
        if (category == null || category.isBlank()) {
            return LanguageManager.tr("notification.category.general");
        }
        switch (category.toLowerCase(Locale.ROOT)) {
            case "bank": return LanguageManager.tr("notification.category.bank");
            case "pay": return LanguageManager.tr("notification.category.pay");
            case "plots": return LanguageManager.tr("notification.category.plots");
            case "shop": return LanguageManager.tr("notification.category.shop");
            case "admin": return LanguageManager.tr("notification.category.admin");
        }
        return category;
    }

    @Override
    public void clicked(int slot, int button, ContainerInput clickType, Player player) {
        // The restriction guard runs before anything else, and a blocked click has no effect.
        if (EconomyMCRestrictionMenuGuard.blockMenuClick(player, this)) {
            return;
        }
        if (!(player instanceof ServerPlayer sp)) return;
        // Entry slots are checked first; they run no higher than 43, so they never overlap the
        // buttons at 49 and 53.
        String entryId = this.entryBySlot.get(slot);
        if (entryId != null) {
            NotificationManager.markRead(sp, entryId);
            this.refresh();
            return;
        }
        if (slot == 49) {
            NotificationManager.markAllRead(sp);
            this.refresh();
            return;
        }
        if (slot == 53) {
            PlotzMainMenu.open(sp);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing, so no items move between the player's inventory and the
        // display container.
        return ItemStack.EMPTY;
    }
}
