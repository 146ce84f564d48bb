/*
 * Holds the plot economy settings (two claim prices, each with an automatic flag, the sale tax
 * percent and the automatic chunk price switch) in one static Settings object that is stored as
 * plot_economy.json through EconomyMCStorage. load replaces the whole object and passes
 * Settings::new as the default supplier. The getters read the volatile reference without locking.
 * Every setter is synchronized and writes the file straight after its change. Until load runs, the
 * getters return the defaults set in Settings.
 */
package de.mivinor.economymc.service;

import com.google.gson.reflect.TypeToken;

public final class PlotEconomySettingsManager {
    private static final String FILE = "plot_economy.json";
    /**
     * Volatile, so readers on other threads see the object that load swaps in; the setters change
     * its fields in place.
     */
    private static volatile Settings settings = new Settings();

    private static final class Settings {
        private long normalClaimPrice = 100;
        private boolean normalClaimPriceAuto = true;
        private long capitalClaimPrice = 200;
        private boolean capitalClaimPriceAuto = true;
        /**
         * The field names are the JSON keys in plot_economy.json, which is how the tests seed
         * values such as saleTaxPercent.
         */
        private int saleTaxPercent = 5;
        private boolean autoChunkPrices;
    }

    private PlotEconomySettingsManager() {
    }

    public static void load() {
        settings = EconomyMCStorage.load(FILE, new TypeToken<Settings>() {}, Settings::new);
    }

    public static long normalClaimPrice() { return settings.normalClaimPrice; }

    public static boolean normalClaimPriceAuto() { return settings.normalClaimPriceAuto; }

    public static long capitalClaimPrice() { return settings.capitalClaimPrice; }

    public static boolean capitalClaimPriceAuto() { return settings.capitalClaimPriceAuto; }

    public static int saleTaxPercent() { return settings.saleTaxPercent; }

    public static boolean autoChunkPricesEnabled() { return settings.autoChunkPrices; }

    public static synchronized void setNormalClaimPriceAuto(boolean auto) {
        settings.normalClaimPriceAuto = auto;
        save();
    }

    public static synchronized void setCapitalClaimPriceAuto(boolean auto) {
        settings.capitalClaimPriceAuto = auto;
        save();
    }

    public static synchronized void setNormalClaimPrice(long price, boolean auto) {
        settings.normalClaimPrice = price;
        // The price is saved by the save inside the auto setter, so one call writes once;
        // re-entering the synchronized method works because both lock the same class monitor.
        setNormalClaimPriceAuto(auto);
    }

    public static synchronized void setCapitalClaimPrice(long price, boolean auto) {
        settings.capitalClaimPrice = price;
        setCapitalClaimPriceAuto(auto);
    }

    /** Kept within 0..100. */
    public static synchronized void setSaleTaxPercent(int percent) {
        // For example, 150 becomes 100 and -3 becomes 0.
        settings.saleTaxPercent = Math.max(0, Math.min(100, percent));
        save();
    }

    public static synchronized void setAutoChunkPricesEnabled(boolean enabled) {
        settings.autoChunkPrices = enabled;
        save();
    }

    private static void save() {
        EconomyMCStorage.save(FILE, settings);
    }
}
