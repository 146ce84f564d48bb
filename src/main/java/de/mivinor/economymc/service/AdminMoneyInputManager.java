/*
 * Collects an amount typed in chat for an admin money action on a target account. start records
 * the chosen target and mode and opens the chat prompt; the next line the chat hook routes here is
 * parsed, applied through BalanceManager and answered, then the admin money menu reopens. Each
 * pending entry is used once, whether the amount was valid or not.
 */
package de.mivinor.economymc.service;

import de.mivinor.economymc.menu.PlotzAdminMoneyMenu;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class AdminMoneyInputManager {
    public enum Mode {
        TREASURY_PAY,
        CREATE_MONEY,
        TREASURY_ADD
    }

    private record Pending(UUID targetId, String targetName, Mode mode) {
    }

    /**
     * One pending action per admin, keyed by the admin's UUID; a second start replaces the first.
     */
    private static final Map<UUID, Pending> WAITING = new ConcurrentHashMap<>();

    private AdminMoneyInputManager() {
    }

    public static void start(ServerPlayer player, UUID targetId, String targetName, Mode mode) {
        WAITING.put(player.getUUID(), new Pending(targetId, targetName, mode));
        EconomyMCChatInputOpener.open(player, LanguageManager.format("admin.money.prompt", targetName));
    }

    public static boolean handleChat(ServerPlayer player, String message) {
        // Lines are only taken while this class owns the player's chat session; otherwise the
        // entry stays and the line goes on to normal chat.
        if (!EconomyMCChatInputSessionManager.isActive(player, AdminMoneyInputManager.class)) return false;
        // Removing before parsing makes each prompt single-use.
        Pending pending = WAITING.remove(player.getUUID());
        if (pending == null) return false;
        long amount;
        try {
            amount = Long.parseLong(message.trim());
        } catch (NumberFormatException ex) {
            // Text that is not a whole number becomes 0, which the check below rejects along with
            // negative amounts.
            amount = 0;
        }
        String reply;
        if (amount <= 0) reply = LanguageManager.tr("admin.money.invalid");
        else if (pending.mode() == Mode.TREASURY_PAY) {
            // A false result from transfer is answered as a treasury too low for the amount,
            // quoting the current treasury.
            reply = BalanceManager.transfer(BalanceManager.TREASURY_ACCOUNT_ID, pending.targetId(), pending.targetName(), amount)
                    ? LanguageManager.format("admin.money.paid", amount, pending.targetName())
                    : LanguageManager.format("admin.money.treasury_too_low", TreasuryManager.getTreasury());
        } else {
            // Every mode other than TREASURY_PAY, TREASURY_ADD included, adds the amount to the
            // target's balance.
            BalanceManager.add(pending.targetId(), pending.targetName(), amount);
            reply = LanguageManager.format("admin.money.created", amount, pending.targetName());
        }
        player.sendSystemMessage(Component.literal(reply));
        // Any mode other than TREASURY_PAY reopens the create-money view of the menu.
        PlotzAdminMoneyMenu.open(player, pending.mode() == Mode.TREASURY_PAY ? PlotzAdminMoneyMenu.Mode.TREASURY_PAY : PlotzAdminMoneyMenu.Mode.CREATE_MONEY);
        return true;
    }
}
