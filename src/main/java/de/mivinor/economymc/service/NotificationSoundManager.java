/*
 * Plays a notification sound to one player by issuing vanilla playsound commands, and returns the
 * translated display name for each sound choice. An index, by default the one from
 * AdminSettingsManager, is wrapped into the SOUND_IDS range, and play tries up to three command
 * forms in turn until one reports success.
 */
package de.mivinor.economymc.service;

import net.minecraft.server.level.ServerPlayer;

public final class NotificationSoundManager {
    /**
     * Positions matter: the settings index and the translation key notification.sound.N both refer
     * to entries here, wrapped with floorMod, so -1 selects the last entry and 12 selects the
     * third.
     */
    private static final String[] SOUND_IDS = new String[] {
            "minecraft:block.note_block.pling",
            "minecraft:block.note_block.chime",
            "minecraft:entity.experience_orb.pickup",
            "minecraft:block.note_block.bell",
            "minecraft:block.amethyst_block.chime",
            "minecraft:block.note_block.xylophone",
            "minecraft:block.note_block.bit",
            "minecraft:block.note_block.harp",
            "minecraft:ui.button.click",
            "minecraft:entity.player.levelup"
    };

    private NotificationSoundManager() {
    }

    public static void play(ServerPlayer player) {
        if (player == null || player.level().getServer() == null) return;
        play(player, AdminSettingsManager.notificationSoundIndex());
    }

    public static void play(ServerPlayer player, int index) {
        if (player == null || player.level().getServer() == null) return;
        String sound = SOUND_IDS[Math.floorMod(index, SOUND_IDS.length)];
        String playerName = player.getGameProfile().name();

        // Play the sound through the command dispatcher: first as the player, then as the server.
        if (runAsPlayer(player, "playsound " + sound + " master @s ~ ~ ~ 1 1.15 0")) return;
        // A server source has no entity for @s, so the player is targeted by name; the arguments
        // are volume 1, pitch 1.15 and minimum volume 0.
        if (runAsServer(player, "playsound " + sound + " master " + playerName + " ~ ~ ~ 1 1.15 0")) return;
        // The last resort runs the sound as and at the player through execute, and its result is
        // not checked.
        runAsServer(player, "execute as " + playerName + " at @s run playsound " + sound + " master @s ~ ~ ~ 1 1.15 0");
    }

    /**
     * Each try returns whether its command succeeded, as the source's result callback reports it,
     * so the fallbacks run when a command fails with its output suppressed.
     */
    private static boolean runAsPlayer(ServerPlayer player, String command) {
        try {
            // A one-element array lets the callback lambda set the result; if the callback has not
            // reported success by the time the call returns, false comes back and the caller moves
            // to the next fallback.
            boolean[] success = {false};
            player.level().getServer().getCommands().performPrefixedCommand(
                    player.createCommandSourceStack().withSuppressedOutput().withCallback((ok, result) -> success[0] = ok), command);
            return success[0];
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean runAsServer(ServerPlayer player, String command) {
        try {
            boolean[] success = {false};
            player.level().getServer().getCommands().performPrefixedCommand(
                    player.level().getServer().createCommandSourceStack().withSuppressedOutput().withCallback((ok, result) -> success[0] = ok), command);
            return success[0];
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static String displayName(int index) {
        return displayName(index, AdminSettingsManager.language());
    }

    public static String displayName(int index, String lang) {
        // The index wraps the same way as in play, so the name matches the sound that plays for
        // that index.
        return LanguageManager.tr(lang, "notification.sound." + Math.floorMod(index, SOUND_IDS.length));
    }
}
