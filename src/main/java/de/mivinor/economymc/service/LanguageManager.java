/*
 * Translates text keys through JSON maps loaded from the classpath at
 * /assets/economymc/lang/<lang>.json. Each map is loaded on first use and then kept. The
 * one-argument tr and format use the language chosen in AdminSettingsManager.
 */
package de.mivinor.economymc.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LanguageManager {
    private static final String FALLBACK = "de_de";
    private static final Map<String, Map<String, String>> LANGUAGES = new ConcurrentHashMap<>();

    private LanguageManager() {
    }

    public static String tr(String key) {
        return tr(AdminSettingsManager.language(), key);
    }

    /** An unknown language falls back to de_de, an unknown key to the key itself. */
    public static String tr(String lang, String key) {
        Map<String, String> texts = texts(lang);
        // A missing or unreadable file is cached as an empty map. An unknown code is therefore
        // looked up once and afterwards always falls through to de_de, as does a file holding an
        // empty object.
        if (texts.isEmpty()) texts = texts(FALLBACK);
        return texts.getOrDefault(key, key);
    }

    public static String format(String key, Object... args) {
        // Translations carry String.format placeholders, so too few args make String.format throw.
        return String.format(tr(key), args);
    }

    private static Map<String, String> texts(String lang) {
        return LANGUAGES.computeIfAbsent(lang == null ? FALLBACK : lang, l -> {
            try (InputStream in = LanguageManager.class.getResourceAsStream("/assets/economymc/lang/" + l + ".json")) {
                if (in == null) return Map.of();
                return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType());
            } catch (Exception error) {
                System.err.println("[EconomyMC] Could not read language " + l + ": " + error.getMessage());
                return Map.of();
            }
        });
    }
}
