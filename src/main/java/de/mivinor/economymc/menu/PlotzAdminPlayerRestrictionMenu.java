/*
 * Shows a 9x6 chest menu in which an admin toggles one restriction (freeze, buy block or sell
 * block, chosen by Mode) for accounts that have a balance. refresh draws the filler, a header and
 * up to 28 name-sorted player heads whose lore shows balance, status and the click action, and
 * keeps the drawn order in shownPlayers. clicked maps the slot through the same slot array to that
 * list and toggles the restriction. It then pushes the change to the server, messages the admin
 * and redraws. There is no paging, so accounts past the 28th are not shown.
 */
package de.mivinor.economymc.menu;

import de.mivinor.economymc.service.BalanceManager;
import de.mivinor.economymc.service.EconomyMCPlayerRestrictionManager;
import de.mivinor.economymc.service.EconomyMCRestrictionSyncEvents;
import de.mivinor.economymc.service.LanguageManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public class PlotzAdminPlayerRestrictionMenu extends ChestMenu {
    public enum Mode {FROZEN, BUY, SELL}

    private final ServerPlayer viewer;
    private final SimpleContainer box;
    private final Mode mode;
    /**
     * Replaced on every refresh; position i is drawn at slots[i], and clicked depends on this
     * matching the last draw.
     */
    private List<UUID> shownPlayers = new ArrayList<>();

    public static void open(ServerPlayer player, Mode mode) {
        if (EconomyMCPrivilegedMenuGuard.blockAdmin(player)) return;
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new PlotzAdminPlayerRestrictionMenu(id, inv, player, mode),
                EconomyMCMenuTitle.chestOnly(menuTitle(mode))
        ));
    }

    public PlotzAdminPlayerRestrictionMenu(int id, Inventory inv, ServerPlayer viewer, Mode mode) {
        this(id, inv, viewer, new SimpleContainer(54), mode);
    }

    private PlotzAdminPlayerRestrictionMenu(int id, Inventory inv, ServerPlayer viewer, SimpleContainer box, Mode mode) {
        super(MenuType.GENERIC_9x6, id, inv, box, 6);
        this.viewer = viewer;
        this.box = box;
        this.mode = mode;
        // Called from the constructor so the first frame is filled before the menu is sent.
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < box.getContainerSize(); i++)
            box.setItem(i, MenuUtil.named(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY), " "));

        box.setItem(4, MenuUtil.named(icon(mode), header(mode), List.of(description(mode))));

        // Only accounts in the balance map are listed; online players without a balance do not
        // appear, and the treasury is removed.
        shownPlayers = new ArrayList<>(BalanceManager.getAllBalances().keySet());
        shownPlayers.remove(BalanceManager.TREASURY_ACCOUNT_ID);
        // List.sort is stable and there is no tie-break, so equal names keep the map's key order.
        shownPlayers.sort(Comparator.comparing(this::safeDisplayName, String.CASE_INSENSITIVE_ORDER));

        int[] slots = {
                10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24, 25,
                28, 29, 30, 31, 32, 33, 34,
                37, 38, 39, 40, 41, 42, 43
        };

        // Bounded by both lengths: 40 accounts draw the first 28, and 5 accounts leave slots 15
        // onward as filler.
        for (int i = 0; i < slots.length && i < shownPlayers.size(); i++) {
            UUID id = shownPlayers.get(i);
            String name = safeDisplayName(id);
            long balance = BalanceManager.getBalance(id);
            box.setItem(slots[i], safePlayerHead(id, name, List.of(
                    LanguageManager.format("restriction.balance", balance),
                    LanguageManager.format("restriction.status", EconomyMCPlayerRestrictionManager.shortStatus(id)),
                    LanguageManager.format("restriction.click", actionLabel(mode))
            )));
        }

        box.setItem(45, MenuUtil.playerInfoHead(viewer));
        box.setItem(49, MenuUtil.named(Items.BARRIER, LanguageManager.tr("common.back")));
        broadcastChanges();
    }

    /**
     * If resolving throws or returns a null or blank name, the first 8 characters of the UUID
     * string are used instead, so a bad entry still sorts and displays.
     */
    private String safeDisplayName(UUID id) {
        try {
            String name = BalanceManager.resolveDisplayName(viewer.level().getServer(), id);
            if (name != null && !name.isBlank()) return name;
        } catch (Throwable t) {
            System.err.println("[EconomyMC] Could not resolve admin player-list name for " + id + ": " + t.getMessage());
        }
        return id == null ? "Unknown" : id.toString().substring(0, 8);
    }

    /**
     * If building the skinned head fails, a plain player head with the same name and lore is
     * returned, so one entry cannot abort the whole refresh.
     */
    private ItemStack safePlayerHead(UUID id, String name, List<String> loreLines) {
        try {
            return playerHead(id, name, loreLines);
        } catch (Throwable t) {
            System.err.println("[EconomyMC] Could not build admin player head for " + id + ": " + t.getMessage());
            return MenuUtil.named(Items.PLAYER_HEAD, "§e" + name, loreLines);
        }
    }

    private ItemStack playerHead(UUID id, String name, List<String> loreLines) {
        var head = PlayerHeadUtil.head(viewer.level().getServer(), id, name);
        head.set(DataComponents.CUSTOM_NAME, Component.literal("§e" + name));

        List<Component> lore = new ArrayList<>();
        for (String line : loreLines) lore.add(Component.literal(line));
        head.set(DataComponents.LORE, new ItemLore(lore));
        return head;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        if (EconomyMCPrivilegedMenuGuard.blockAdmin(player)) return;
        // No path calls super.clicked, so items can never be moved out of the menu.
        if (!(player instanceof ServerPlayer sp)) return;

        if (slotId == 49) {
            PlotzAdminActionsMenu.open(sp);
            return;
        }

        // Must list the same slots in the same order as refresh, or clicks would toggle the wrong
        // player.
        int[] slots = {
                10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24, 25,
                28, 29, 30, 31, 32, 33, 34,
                37, 38, 39, 40, 41, 42, 43
        };

        // Clicks outside the drawn player slots match nothing and do nothing, and so do hotbar and
        // drop keys and the second half of a double click, which would toggle again.
        if (clickType != ContainerInput.PICKUP) return;
        for (int i = 0; i < slots.length && i < shownPlayers.size(); i++) {
            if (slots[i] != slotId) continue;
            UUID id = shownPlayers.get(i);
            // The toggle's result is treated as the new state and drives both the sync call and
            // the enabled or disabled message.
            boolean active = switch (mode) {
                case FROZEN -> EconomyMCPlayerRestrictionManager.toggleFrozen(id);
                case BUY -> EconomyMCPlayerRestrictionManager.toggleBuyBlocked(id);
                case SELL -> EconomyMCPlayerRestrictionManager.toggleSellBlocked(id);
            };
            // The last argument is true only when this click just froze the player.
            EconomyMCRestrictionSyncEvents.applyImmediately(sp.level().getServer(), id, active, mode == Mode.FROZEN && active);
            String name = BalanceManager.resolveDisplayName(sp.level().getServer(), id);
            String state = LanguageManager.tr(active ? "restriction.toggle.enabled" : "restriction.toggle.disabled");
            sp.sendSystemMessage(Component.literal(LanguageManager.format("restriction.changed", name, actionLabel(mode), state)));
            // Redraws so the status lore shows the new state; the list is rebuilt and re-sorted
            // from the balance map.
            refresh();
            return;
        }
    }

    /**
     * The mode helpers each map the three modes to a language key or icon.
     */
    private static String menuTitle(Mode mode) {
        return LanguageManager.tr(switch (mode) {
            case FROZEN -> "restriction.freeze.menu.title";
            case BUY -> "restriction.buy.menu.title";
            case SELL -> "restriction.sell.menu.title";
        });
    }

    private static String header(Mode mode) {
        return LanguageManager.tr(switch (mode) {
            case FROZEN -> "restriction.freeze.header";
            case BUY -> "restriction.buy.header";
            case SELL -> "restriction.sell.header";
        });
    }

    private static String description(Mode mode) {
        return LanguageManager.tr(switch (mode) {
            case FROZEN -> "restriction.freeze.description";
            case BUY -> "restriction.buy.description";
            case SELL -> "restriction.sell.description";
        });
    }

    private static String actionLabel(Mode mode) {
        return LanguageManager.tr(switch (mode) {
            case FROZEN -> "restriction.action.freeze";
            case BUY -> "restriction.action.buy";
            case SELL -> "restriction.action.sell";
        });
    }

    private static Item icon(Mode mode) {
        return switch (mode) {
            case FROZEN -> Items.ICE;
            case BUY -> Items.REDSTONE_BLOCK;
            // The icon must be an Item, so the orange variant is picked from the dyed concrete
            // set.
            case SELL -> Items.CONCRETE.pick(DyeColor.ORANGE);
        };
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicks move nothing.
        return ItemStack.EMPTY;
    }
}
