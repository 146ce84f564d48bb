/*
 * Refuses any menu click from a frozen player; menus call it first in their click handler and
 * return when it answers true.
 */
package de.mivinor.economymc.menu;

import de.mivinor.economymc.service.EconomyMCPlayerRestrictionManager;
import de.mivinor.economymc.service.LanguageManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class EconomyMCRestrictionMenuGuard {
    private EconomyMCRestrictionMenuGuard() {
    }

    /** True, with a message and the menu closed, for a frozen player. */
    public static boolean blockMenuClick(Player player, AbstractContainerMenu menu) {
        if (!EconomyMCPlayerRestrictionManager.isFrozen(player.getUUID())) return false;
        if (player instanceof ServerPlayer sp) {
            sp.sendSystemMessage(Component.literal(LanguageManager.tr("restriction.frozen.menu")));
            // The container is closed only if this menu is still the one open, so a click routed
            // through a menu that was already replaced does not close the newer one.
            if (sp.containerMenu == menu) sp.closeContainer();
        }
        return true;
    }
}
