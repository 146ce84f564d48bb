/*
 * Keeps the admin language and notification sound index, read from admin_settings.json by load.
 * Until load runs, or if the file is missing or unreadable, de_de and index 0 apply.
 */
package de.mivinor.economymc.service;

import com.google.gson.reflect.TypeToken;

public final class AdminSettingsManager {
    private static final String FILE = "admin_settings.json";
    private static volatile Settings settings = new Settings("de_de", 0);

    private record Settings(String language, int notificationSoundIndex) {
    }

    private AdminSettingsManager() {
    }

    public static void load() {
        settings = EconomyMCStorage.load(FILE, new TypeToken<Settings>() {}, () -> new Settings("de_de", 0));
    }

    public static String language() {
        String language = settings.language();
        // A stored file with the language missing or blank still yields de_de.
        return language == null || language.isBlank() ? "de_de" : language;
    }

    public static int notificationSoundIndex() {
        return settings.notificationSoundIndex();
    }
}
