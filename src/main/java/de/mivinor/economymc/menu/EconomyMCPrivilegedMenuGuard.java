package de.mivinor.economymc.menu;

import de.mivinor.economymc.service.LanguageManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class EconomyMCPrivilegedMenuGuard {
    private EconomyMCPrivilegedMenuGuard() {
    }

    /** True, with a message and the menu closed, for a player below permission level 2. */
    public static boolean blockAdmin(Player player) {
        if (player.hasPermissions(2)) return false;
        if (player instanceof ServerPlayer sp) {
            sp.sendSystemMessage(Component.literal(LanguageManager.tr("admin.no_permission")));
            sp.closeContainer();
        }
        return true;
    }
}
