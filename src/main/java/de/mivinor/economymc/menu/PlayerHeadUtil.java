/*
 * Builds player-head items and keeps a process-wide cache of resolved profiles keyed by id and
 * name together. A miss asks MinecraftProfileResolver for its cached profile only, and forget
 * drops an entry so the next head for that pair is resolved again.
 */
package de.mivinor.economymc.menu;

import de.mivinor.economymc.service.MinecraftProfileResolver;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;

public final class PlayerHeadUtil {
    /** Only profiles with textures are kept, so a placeholder is looked up again on the next draw. */
    private static final Map<String, GameProfile> PROFILES = new ConcurrentHashMap<>();

    private PlayerHeadUtil() {
    }

    public static ItemStack head(MinecraftServer server, UUID id, String name) {
        ItemStack head = new ItemStack(Items.PLAYER_HEAD);
        // The key joins id and name, so the same id under a new name is a separate entry.
        GameProfile profile = PROFILES.get(id + "/" + name);
        if (profile == null) profile = MinecraftProfileResolver.cachedOnly(server, id, name).orElse(null);
        if (profile != null && profile.properties().containsKey("textures")) PROFILES.put(id + "/" + name, profile);
        // Without any profile the item stays a plain player head; a profile lacking textures is
        // still applied but not cached.
        if (profile != null) head.set(DataComponents.PROFILE, new ResolvableProfile(profile));
        return head;
    }

    public static void forget(UUID id, String name) {
        PROFILES.remove(id + "/" + name);
    }
}
