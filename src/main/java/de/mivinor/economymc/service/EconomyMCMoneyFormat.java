/*
 * Shortens money amounts for display, with the decimal separator chosen by language.
 */
package de.mivinor.economymc.service;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class EconomyMCMoneyFormat {
    private EconomyMCMoneyFormat() {
    }

    /** Short amounts with one decimal, for example 12500 as "12,5k" in German and 2000000 as "2M". */
    public static String shortFormat(String lang, long amount) {
        // Any code starting with "de" uses a comma, and everything else, including null, uses a
        // dot.
        Locale locale = lang != null && lang.startsWith("de") ? Locale.GERMAN : Locale.ENGLISH;
        DecimalFormat decimal = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(locale));
        long abs = Math.abs(amount);
        // Dividing the signed amount keeps the sign, for example -1500 gives "-1.5k" in English.
        if (abs >= 1_000_000L) return decimal.format(amount / 1_000_000.0) + "M";
        if (abs >= 1_000L) return decimal.format(amount / 1_000.0) + "k";
        return Long.toString(amount);
    }
}
