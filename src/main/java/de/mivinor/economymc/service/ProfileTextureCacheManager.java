/*
 * Keeps player profiles in a map keyed by UUID, each with a name, a texture value and signature,
 * and the time the texture was stored; the map is saved as profile_cache.json. save merges an
 * incoming GameProfile into the stored entry and rewrites the whole file only when the merged
 * record differs. get and getByName rebuild GameProfile objects from these records, and
 * textureOlderThan tells callers when a texture is stale. save, load and remove are synchronized
 * and write a HashMap copy, while readers use the ConcurrentHashMap without locking.
 */
package de.mivinor.economymc.service;

import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Saved profiles with their textures and the time the textures were saved.
 */
public final class ProfileTextureCacheManager {
    private static final String FILE = "profile_cache.json";
    private static final Map<UUID, Saved> PROFILES = new ConcurrentHashMap<>();

    private record Saved(UUID id, String name, String textureValue, String textureSignature, long texturesSavedAt) {
    }

    private ProfileTextureCacheManager() {
    }

    public static synchronized void load() {
        // Clearing first means a reload drops entries that are not in the file; Map::of, an empty
        // immutable map, is the fallback passed to storage.
        PROFILES.clear();
        PROFILES.putAll(EconomyMCStorage.load(FILE, new TypeToken<Map<UUID, Saved>>() {}, Map::of));
    }

    /** Keeps earlier textures when the profile brings none, and an earlier name over one that is no valid username. */
    public static synchronized void save(GameProfile profile) {
        if (profile == null || profile.id() == null) return;
        Saved old = PROFILES.get(profile.id());
        // properties() is a multimap keyed by property name, and only the first textures entry is
        // used.
        Property textures = profile.properties().get("textures").stream().findFirst().orElse(null);
        // The incoming name wins when there is no earlier entry or earlier name, or when it passes
        // validMinecraftName. For example, a stored name Bob and an incoming name that fails the
        // check keep Bob.
        String name = old == null || old.name() == null || MinecraftProfileResolver.validMinecraftName(profile.name()) ? profile.name() : old.name();
        // Fresh textures are stamped with the current time. Without them, an earlier entry keeps
        // its texture and timestamp, and a first entry gets null textures with time 0.
        Saved updated = textures != null
                ? new Saved(profile.id(), name, textures.value(), textures.signature(), System.currentTimeMillis())
                : old == null ? new Saved(profile.id(), name, null, null, 0L) : new Saved(profile.id(), name, old.textureValue(), old.textureSignature(), old.texturesSavedAt());
        // Record equality compares all five components, so an identical merge skips the file
        // write, while new textures with a new timestamp always write.
        if (updated.equals(old)) return;
        PROFILES.put(profile.id(), updated);
        EconomyMCStorage.save(FILE, new HashMap<>(PROFILES));
    }

    /** By id; by name only when no id is given. */
    public static Optional<GameProfile> get(UUID id, String name) {
        if (id == null) return getByName(name);
        return Optional.ofNullable(PROFILES.get(id)).map(ProfileTextureCacheManager::profile);
    }

    public static Optional<GameProfile> getByName(String name) {
        if (name == null) return Optional.empty();
        // The query is trimmed but the stored names are not, and the match ignores case; if
        // several entries match, the first one the map iteration yields is returned.
        return PROFILES.values().stream().filter(s -> name.trim().equalsIgnoreCase(s.name())).findFirst().map(ProfileTextureCacheManager::profile);
    }

    /** True when no textures are saved for the id, or they were saved longer ago than maxAgeMs. */
    public static boolean textureOlderThan(UUID id, long maxAgeMs) {
        Saved saved = id == null ? null : PROFILES.get(id);
        // A first entry with time 0 is caught by the null texture check. With maxAgeMs of 60000, a
        // texture counts as old once more than a minute has passed.
        return saved == null || saved.textureValue() == null || System.currentTimeMillis() - saved.texturesSavedAt() > maxAgeMs;
    }

    public static synchronized void remove(UUID id) {
        // The file is rewritten only when an entry was actually removed.
        if (PROFILES.remove(id) != null) EconomyMCStorage.save(FILE, new HashMap<>(PROFILES));
    }

    private static GameProfile profile(Saved saved) {
        GameProfile profile = new GameProfile(saved.id(), saved.name());
        // The signature is passed through as stored, which may be null.
        if (saved.textureValue() != null) profile.properties().put("textures", new Property("textures", saved.textureValue(), saved.textureSignature()));
        return profile;
    }
}
