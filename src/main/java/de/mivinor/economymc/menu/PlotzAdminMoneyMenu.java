/*
 * Shows a server-side 9x6 chest menu in which an admin picks which account a money action targets.
 * The action is paying from the treasury or creating money, depending on Mode. The public open
 * checks the privileged guard and then reopens through the private overload with a page index. The
 * constructor calls refresh, which redraws the whole container and records each drawn target in
 * two parallel lists. clicked reads those lists to map a slot back to a UUID and hands it to
 * AdminMoneyInputManager.start. Changing page builds a fresh menu through open instead of
 * redrawing this one.
 */
package de.mivinor.economymc.menu;

import de.mivinor.economymc.service.AdminMoneyInputManager;
import de.mivinor.economymc.service.BalanceManager;
import de.mivinor.economymc.service.LanguageManager;
import de.mivinor.economymc.service.TreasuryManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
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

public class PlotzAdminMoneyMenu extends ChestMenu {
    public enum Mode {
        TREASURY_PAY,
        CREATE_MONEY
    }

    /**
     * The 28 inner slots of the 9x6 grid, four rows of seven (slot = row*9 + column). Columns 0
     * and 8 and rows 0 and 5 stay free for the header and the controls.
     */
    private static final int[] TARGET_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };

    private final ServerPlayer viewer;
    private final SimpleContainer box;
    private final Mode mode;
    /**
     * Clamped at zero here but possibly beyond the last page; refresh and clicked both clamp it
     * again against pageCount.
     */
    private final int page;
    /**
     * Parallel to targetSlots: entry i of each belongs to the same icon, and refresh clears and
     * refills both together.
     */
    private final List<UUID> targets = new ArrayList<>();
    private final List<Integer> targetSlots = new ArrayList<>();
    /**
     * Set by refresh and read by clicked, so the arrows act on the same page count that was drawn.
     */
    private int pageCount = 1;

    public static void open(ServerPlayer player, Mode mode) {
        if (EconomyMCPrivilegedMenuGuard.blockAdmin(player)) return;
        open(player, mode, 0);
    }

    /**
     * Every page change comes through here and constructs a new menu object, so a negative page
     * from shownPage - 1 never reaches the constructor.
     */
    private static void open(ServerPlayer player, Mode mode, int page) {
        String title = mode == Mode.TREASURY_PAY
                ? LanguageManager.tr("admin.money.treasury_pay.title")
                : LanguageManager.tr("admin.money.create.title");

        int safePage = Math.max(0, page);
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, p) -> new PlotzAdminMoneyMenu(containerId, inventory, player, mode, safePage),
                EconomyMCMenuTitle.chestOnly(title)
        ));
    }

    public PlotzAdminMoneyMenu(int containerId, Inventory inventory, ServerPlayer viewer, Mode mode, int page) {
        // 54 slots matches the 9 columns by 6 rows passed to super.
        this(containerId, inventory, viewer, new SimpleContainer(54), mode, page);
    }

    private PlotzAdminMoneyMenu(int containerId, Inventory inventory, ServerPlayer viewer, SimpleContainer box, Mode mode, int page) {
        super(MenuType.GENERIC_9x6, containerId, inventory, box, 6);
        this.viewer = viewer;
        this.box = box;
        this.mode = mode;
        this.page = Math.max(0, page);
        refresh();
    }

    private void fill() {
        for (int i = 0; i < box.getContainerSize(); i++) {
            // Overwrites every slot, so icons from a previous draw do not linger.
            box.setItem(i, MenuUtil.named(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY), " "));
        }
    }

    private void refresh() {
        targets.clear();
        targetSlots.clear();
        fill();

        boolean treasury = mode == Mode.TREASURY_PAY;

        box.setItem(4, MenuUtil.named(
                treasury ? Items.GOLD_INGOT : Items.EMERALD,
                treasury ? LanguageManager.tr("admin.money.treasury_pay") : LanguageManager.tr("admin.money.create"),
                treasury
                        ? List.of(LanguageManager.tr("admin.money.treasury_pay.lore"))
                        : List.of(LanguageManager.tr("admin.money.create.warning1"), LanguageManager.tr("admin.money.create.warning2"))
        ));

        MinecraftServer server = viewer.level().getServer();

        // The list of known accounts is every UUID with a balance, minus the treasury, plus any
        // online player not yet in it; the treasury is removed so it never appears as an ordinary
        // head.
        List<UUID> knownPlayers = new ArrayList<>(BalanceManager.getAllBalances().keySet());
        knownPlayers.remove(BalanceManager.TREASURY_ACCOUNT_ID);

        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            if (!knownPlayers.contains(online.getUUID())) {
                knownPlayers.add(online.getUUID());
            }
        }

        // The UUID tie-break keeps the order fixed when two names compare equal, so pages do not
        // swap entries between refreshes.
        knownPlayers.sort(
                Comparator
                        .comparing((UUID id) -> BalanceManager.resolveDisplayName(server, id), String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(UUID::toString)
        );

        // In create mode the first target slot is reserved for the treasury account
        int firstPlayerSlotIndex = treasury ? 0 : 1;
        int playersPerPage = TARGET_SLOTS.length - firstPlayerSlotIndex;
        // Ceiling division with a floor of one. In create mode 27 fit per page, so 30 players
        // gives (30+26)/27 = 2 pages, and 0 players still gives 1 page.
        pageCount = Math.max(1, (knownPlayers.size() + playersPerPage - 1) / playersPerPage);
        // A page past the end shows the last page; for example, page 5 with 2 pages shows index 1.
        int safePage = Math.min(page, pageCount - 1);

        if (!treasury) {
            // In create mode the treasury takes TARGET_SLOTS[0] (slot 10) on every page, with its
            // current balance in the lore.
            addTarget(TARGET_SLOTS[0], BalanceManager.TREASURY_ACCOUNT_ID, MenuUtil.named(
                    Items.GOLD_BLOCK,
                    LanguageManager.tr("admin.money.treasury_add"),
                    List.of(LanguageManager.tr("admin.money.treasury_add.lore"), LanguageManager.format("menu.player.balance", TreasuryManager.getTreasury()))
            ));
        }

        // Example: page index 1, 27 per page, 30 players gives from = 27 and to = 30, drawing
        // three heads at TARGET_SLOTS[1..3], which are slots 11 to 13.
        int from = safePage * playersPerPage;
        int to = Math.min(knownPlayers.size(), from + playersPerPage);
        int slotIndex = firstPlayerSlotIndex;

        for (int i = from; i < to; i++) {
            UUID id = knownPlayers.get(i);
            addTarget(TARGET_SLOTS[slotIndex++], id, playerTargetHead(server, id));
        }

        if (safePage > 0) {
            // Each arrow is drawn only when a page exists in that direction, and clicked checks
            // the same conditions, so a click on the filler there does nothing.
            box.setItem(48, MenuUtil.named(Items.ARROW, "§e" + LanguageManager.tr("common.previous")));
        }
        if (safePage + 1 < pageCount) {
            box.setItem(50, MenuUtil.named(Items.ARROW, "§e" + LanguageManager.tr("common.next")));
        }

        box.setItem(45, MenuUtil.playerInfoHead(viewer));
        box.setItem(49, MenuUtil.named(Items.BARRIER, LanguageManager.tr("common.back"), List.of(LanguageManager.tr("common.page") + (safePage + 1) + "/" + pageCount)));

        // Sends the redrawn slots to the client.
        broadcastChanges();
    }

    private void addTarget(int slot, UUID id, ItemStack icon) {
        targets.add(id);
        targetSlots.add(slot);
        box.setItem(slot, icon);
    }

    private ItemStack playerTargetHead(MinecraftServer server, UUID id) {
        String name = BalanceManager.resolveDisplayName(server, id);
        ItemStack head = MenuUtil.playerHead(server, id, name, name);
        // The name and lore set here replace whatever MenuUtil.playerHead put on the item.
        head.set(DataComponents.CUSTOM_NAME, Component.literal("§e" + name));
        head.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal(LanguageManager.format("menu.player.balance", BalanceManager.getBalance(id)))
        )));
        return head;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        // No path calls super.clicked, so nothing can be taken out of the menu.
        if (EconomyMCPrivilegedMenuGuard.blockAdmin(player)) return;
        if (EconomyMCRestrictionMenuGuard.blockMenuClick(player, this)) return;
        if (!(player instanceof ServerPlayer sp)) {
            return;
        }

        if (slotId == 49) {
            PlotzAdminActionsMenu.open(sp);
            return;
        }

        // The arrows act on the page shown, which refresh clamps to the last page.
        int shownPage = Math.min(page, pageCount - 1);
        if (slotId == 48 && shownPage > 0) {
            open(sp, mode, shownPage - 1);
            return;
        }

        if (slotId == 50 && shownPage + 1 < pageCount) {
            open(sp, mode, shownPage + 1);
            return;
        }

        // Filler and control slots are not in targetSlots, so indexOf returns -1 and the click is
        // ignored.
        int index = targetSlots.indexOf(slotId);
        if (index < 0 || index >= targets.size()) {
            return;
        }

        UUID targetId = targets.get(index);

        // Only create mode draws the treasury entry, so this route to TREASURY_ADD is reached only
        // from that mode.
        if (BalanceManager.TREASURY_ACCOUNT_ID.equals(targetId)) {
            AdminMoneyInputManager.start(sp, targetId, "Treasury", AdminMoneyInputManager.Mode.TREASURY_ADD);
            return;
        }

        MinecraftServer server = sp.level().getServer();
        // The name is resolved again at click time rather than taken from the icon.
        String targetName = BalanceManager.resolveDisplayName(server, targetId);
        AdminMoneyInputManager.start(
                sp,
                targetId,
                targetName,
                mode == Mode.TREASURY_PAY ? AdminMoneyInputManager.Mode.TREASURY_PAY : AdminMoneyInputManager.Mode.CREATE_MONEY
        );
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicks move nothing.
        return ItemStack.EMPTY;
    }
}
