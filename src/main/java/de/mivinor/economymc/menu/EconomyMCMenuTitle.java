/*
 * Wraps plain text as a literal component used as a chest menu title.
 */
package de.mivinor.economymc.menu;

import net.minecraft.network.chat.Component;

public final class EconomyMCMenuTitle {
    private EconomyMCMenuTitle() {
    }

    public static Component chestOnly(String text) {
        return Component.literal(text);
    }
}
