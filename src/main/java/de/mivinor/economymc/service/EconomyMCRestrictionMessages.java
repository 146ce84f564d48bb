/*
 * Picks the chat text for a refused purchase or sale. It names the freeze when the player is
 * frozen, since a freeze blocks both directions whatever the separate flags say.
 */
package de.mivinor.economymc.service;

import java.util.UUID;

public final class EconomyMCRestrictionMessages {
    private EconomyMCRestrictionMessages() {
    }

    public static String buyBlocked(UUID id) {
        return LanguageManager.tr(EconomyMCPlayerRestrictionManager.isFrozen(id) ? "restriction.message.frozen" : "restriction.message.buy_blocked");
    }

    public static String sellBlocked(UUID id) {
        return LanguageManager.tr(EconomyMCPlayerRestrictionManager.isFrozen(id) ? "restriction.message.frozen" : "restriction.message.sell_blocked");
    }
}
