package de.mivinor.economymc.service;

import java.util.Map;
import java.util.UUID;

public final class PlotEconomyAutoPriceManager {
    private PlotEconomyAutoPriceManager() {
    }

    public static int saleTaxAmount(int amount) {
        return (int) ((long) amount * PlotEconomySettingsManager.saleTaxPercent() / 100);
    }

    /**
     * Sets each price in auto mode: normal is the average balance of the player accounts (treasury
     * excluded) divided by 100, at least 1; capital is twice normal.
     */
    public static void applyNow() {
        long sum = 0;
        int count = 0;
        for (Map.Entry<UUID, Long> entry : BalanceManager.getAllBalances().entrySet()) {
            if (BalanceManager.TREASURY_ACCOUNT_ID.equals(entry.getKey())) continue;
            sum += entry.getValue();
            count++;
        }
        long normal = Math.max(1, count == 0 ? 0 : sum / count / 100);
        if (PlotEconomySettingsManager.normalClaimPriceAuto()) PlotEconomySettingsManager.setNormalClaimPrice(normal, true);
        if (PlotEconomySettingsManager.capitalClaimPriceAuto()) PlotEconomySettingsManager.setCapitalClaimPrice(normal * 2, true);
    }
}
