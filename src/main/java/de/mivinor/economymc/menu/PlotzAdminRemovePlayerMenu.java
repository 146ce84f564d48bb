/*
 * Shows admins a paged six-row chest of player heads, one for each account with a balance except
 * the treasury, sorted by display name, and removes the clicked player through
 * SystemPlayerRemovalManager. refresh rebuilds the whole grid: gray panes first, then the current
 * page of targets, then the fixed controls, and the targets list is refilled in the same slot
 * order so clicked can map a slot back to a player. The page number lives in a static map keyed by
 * viewer UUID, so it is shared by every instance of this menu and kept when the menu is reopened.
 */
package de.mivinor.economymc.menu;

import de.mivinor.economymc.service.AdminSettingsManager;
import de.mivinor.economymc.service.BalanceManager;
import de.mivinor.economymc.service.EconomyMCMoneyFormat;
import de.mivinor.economymc.service.LanguageManager;
import de.mivinor.economymc.service.SystemPlayerRemovalManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public class PlotzAdminRemovePlayerMenu extends ChestMenu {
    /**
     * Twenty-eight slots forming the inner seven-by-four block of rows one to four, leaving the
     * border columns for panes; entry i on a page goes to TARGET_SLOTS[i].
     */
    private static final int[] TARGET_SLOTS = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43};
    private static final Map<UUID, Integer> PAGE = new ConcurrentHashMap<>();
    private final ServerPlayer viewer;
    private final SimpleContainer box;
    /**
     * Holds only the targets on the current page, in slot order, so targets.get(i) is the player
     * shown in TARGET_SLOTS[i].
     */
    private final List<Target> targets = new ArrayList<>();

    public static void open(ServerPlayer player) {
        // The same admin guard runs again on every click, so opening alone does not grant actions.
        if (EconomyMCPrivilegedMenuGuard.blockAdmin(player)) return;
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new PlotzAdminRemovePlayerMenu(id, inv, player), EconomyMCMenuTitle.chestOnly(LanguageManager.tr("remove_player.menu.title"))));
    }

    public PlotzAdminRemovePlayerMenu(int id, Inventory inv, ServerPlayer player) {
        this(id, inv, player, new SimpleContainer(54));
    }

    /**
     * Takes the container as a parameter so the same instance reaches super and is also kept as
     * box for later rewrites.
     */
    private PlotzAdminRemovePlayerMenu(int id, Inventory inv, ServerPlayer player, SimpleContainer c) {
        super(MenuType.GENERIC_9x6, id, inv, c, 6);
        this.viewer = player;
        this.box = c;
        refresh();
    }

    private void refresh() {
        targets.clear();
        for (int i = 0; i < box.getContainerSize(); i++) box.setItem(i, MenuUtil.named(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY), " "));
        List<Target> all = collectTargets();
        // Integer division gives the last zero-based page: 0 or 28 targets give 0, and 29 give
        // (28)/28 = 1, so two pages; the outer max guards the empty case.
        int maxPage = Math.max(0, (all.size() - 1) / TARGET_SLOTS.length);
        // Clamps the stored page to the current range and writes it back, so a Next click past the
        // last page, or a list that shrank after a removal, settles on a valid page.
        int page = Math.max(0, Math.min(maxPage, PAGE.getOrDefault(viewer.getUUID(), 0)));
        PAGE.put(viewer.getUUID(), page);
        int start = page * TARGET_SLOTS.length;
        for (int i = 0; i < TARGET_SLOTS.length && start + i < all.size(); i++) {
            Target t = all.get(start + i);
            box.setItem(TARGET_SLOTS[i], targetItem(t));
            targets.add(t);
        }
        // Slot 22 lies inside the target grid, which is free only when there are no targets.
        if (all.isEmpty()) box.setItem(22, MenuUtil.named(Items.BOOK, LanguageManager.tr("remove_player.empty")));
        box.setItem(4, MenuUtil.named(Items.SKELETON_SKULL, LanguageManager.tr("remove_player.menu.title")));
        box.setItem(45, MenuUtil.playerInfoHead(viewer));
        // Both arrows show the same one-based page count, for example "(2/3)".
        box.setItem(46, MenuUtil.named(Items.ARROW, LanguageManager.tr("common.previous") + " §7(" + (page + 1) + "/" + (maxPage + 1) + ")"));
        box.setItem(49, MenuUtil.named(Items.BARRIER, LanguageManager.tr("common.back")));
        box.setItem(52, MenuUtil.named(Items.ARROW, LanguageManager.tr("common.next") + " §7(" + (page + 1) + "/" + (maxPage + 1) + ")"));
        broadcastChanges();
    }

    private String safeDisplayName(UUID id) {
        try {
            String n = BalanceManager.resolveDisplayName(viewer.level().getServer(), id);
            if (n != null && !n.isBlank()) return n;
        } catch (Throwable t) {
            System.err.println("[EconomyMC] Could not resolve remove-player name for " + id + ": " + t.getMessage());
        }
        // Fallback when resolution fails or returns blank: the first eight characters of the UUID
        // string, or "Unknown" for a null id.
        return id == null ? "Unknown" : id.toString().substring(0, 8);
    }

    private List<Target> collectTargets() {
        List<Target> out = new ArrayList<>();
        for (Map.Entry<UUID, Long> e : BalanceManager.getAllBalances().entrySet()) {
            UUID id = e.getKey();
            // The treasury account is left out so it can never be offered for removal.
            if (BalanceManager.TREASURY_ACCOUNT_ID.equals(id)) continue;
            String name = safeDisplayName(id);
            out.add(new Target(id, name, e.getValue()));
        }
        // Names are never null here because safeDisplayName always returns a value, so the
        // case-insensitive sort cannot fail on them.
        out.sort(Comparator.comparing(Target::name, String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    private ItemStack targetItem(Target target) {
        try {
            // If building the textured head fails, the catch returns a plain player head with the
            // same name and lore, so a broken head never breaks the whole page.
            ItemStack stack = PlayerHeadUtil.head(viewer.level().getServer(), target.id(), target.name());
            stack.set(DataComponents.CUSTOM_NAME, Component.literal("§c" + target.name()));
            List<Component> lore = new ArrayList<>();
            lore.add(Component.literal("§7" + LanguageManager.tr("remove_player.balance") + ": §a" + EconomyMCMoneyFormat.shortFormat(AdminSettingsManager.language(), target.balance())));
            lore.add(Component.literal(LanguageManager.tr("remove_player.click")));
            stack.set(DataComponents.LORE, new ItemLore(lore));
            return stack;
        } catch (Throwable t) {
            System.err.println("[EconomyMC] Could not build remove-player head for " + target.id() + ": " + t.getMessage());
            return MenuUtil.named(Items.PLAYER_HEAD, "§c" + target.name(), List.of(
                    "§7" + LanguageManager.tr("remove_player.balance") + ": §a" + EconomyMCMoneyFormat.shortFormat(AdminSettingsManager.language(), target.balance()),
                    LanguageManager.tr("remove_player.click")));
        }
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        if (EconomyMCPrivilegedMenuGuard.blockAdmin(player)) return;
        if (EconomyMCRestrictionMenuGuard.blockMenuClick(player, this)) return;
        if (!(player instanceof ServerPlayer sp)) return;
        if (slotId == 49) { PlotzAdminActionsMenu.open(sp); return; }
        // Previous never stores a page below zero, while Next only increments; refresh clamps it
        // against the real page count.
        if (slotId == 46) { PAGE.put(sp.getUUID(), Math.max(0, PAGE.getOrDefault(sp.getUUID(), 0) - 1)); refresh(); return; }
        if (slotId == 52) { PAGE.put(sp.getUUID(), PAGE.getOrDefault(sp.getUUID(), 0) + 1); refresh(); return; }
        // Navigation and Back react to any click type, but a removal only happens on a plain
        // pickup click.
        if (clickType != ContainerInput.PICKUP) return;
        int index = slotIdToTargetIndex(slotId);
        // Also ignores grid slots past the end of a short last page and any slot outside the grid.
        if (index < 0 || index >= targets.size()) return;
        Target target = targets.get(index);
        // Acts on the target captured at the last refresh, with the name used for display.
        SystemPlayerRemovalManager.Result result = SystemPlayerRemovalManager.remove(sp.level().getServer(), target.id(), target.name());
        switch (result) {
            case REMOVED -> {
                // The removal has already happened at this point, so a head-cache failure is only
                // logged and the success message is still sent.
                try { PlayerHeadUtil.forget(target.id(), target.name()); } catch (RuntimeException t) { System.err.println("[EconomyMC] Player-head cache cleanup failed: " + t.getMessage()); }
                sp.sendSystemMessage(Component.literal(LanguageManager.format("remove_player.removed", target.name())));
            }
            case BLOCKED_ONLINE -> sp.sendSystemMessage(Component.literal("§cDer Spieler ist noch online und kann nicht sicher entfernt werden."));
            case BLOCKED_REFERENCES -> sp.sendSystemMessage(Component.literal("§cDer Spieler wird noch von Krediten, Jobs, Grundstuecken oder Markt-/Shopdaten verwendet. Diese Verknuepfungen zuerst aufloesen."));
            case NEGATIVE_BALANCE -> sp.sendSystemMessage(Component.literal("§cDas Konto ist negativ und muss zuerst ueber 'Konto korrigieren' repariert werden."));
            case PENDING -> sp.sendSystemMessage(Component.literal("§eDie Entfernung ist als Recovery-Vorgang gespeichert und wird sicher fortgesetzt."));
            default -> sp.sendSystemMessage(Component.literal("§cDer Spieler konnte nicht sicher entfernt werden."));
        }
        // Rebuilds after every outcome so a removed player disappears and the page is clamped
        // again.
        refresh();
    }

    private int slotIdToTargetIndex(int slotId) {
        for (int i = 0; i < TARGET_SLOTS.length; i++) if (TARGET_SLOTS[i] == slotId) return i;
        return -1;
    }

    /**
     * Shift-clicks move nothing, keeping the display items in the container.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    /**
     * The balance is a snapshot taken when the list was collected and is used only for the lore
     * line.
     */
    private record Target(UUID id, String name, long balance) {}
}
