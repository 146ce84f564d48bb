/*
 * Reads the treasury, which is an ordinary balance held under BalanceManager.TREASURY_ACCOUNT_ID.
 */
package de.mivinor.economymc.service;

public final class TreasuryManager {
    private TreasuryManager() {
    }

    public static long getTreasury() {
        return BalanceManager.getBalance(BalanceManager.TREASURY_ACCOUNT_ID);
    }
}
