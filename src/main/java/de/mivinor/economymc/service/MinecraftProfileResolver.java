/*
 * Resolves Minecraft account profiles (UUID, name and signed skin textures) for the economy from
 * online players, the ProfileTextureCacheManager store and Mojang's public profile services. The
 * synchronous resolvers answer from what is already known and hand texture fetching to one shared
 * single-thread daemon executor, so background jobs run one after another in submission order.
 * RUNNING_UUIDS and RUNNING_NAMES hold the keys of queued or running jobs, so repeat requests are
 * dropped until that job ends. Results found here are written back through
 * ProfileTextureCacheManager.save, and texture refreshes are gated by a 12-hour age check.
 */
package de.mivinor.economymc.service;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class MinecraftProfileResolver {
    /**
     * The whole string must be 3 to 16 letters, digits or underscores; callers trim first, so
     * "Steve_1" passes while "ab" or "a-b" fail. Because only these characters pass, validated
     * names go into request paths without URL encoding.
     */
    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[A-Za-z0-9_]{3,16}$");
    /**
     * Matches the undashed 32-hex-digit id that the name endpoints return; parseUndashedUuid adds
     * the dashes.
     */
    private static final Pattern ID_PATTERN = Pattern.compile("\"id\"\\s*:\\s*\"([0-9a-fA-F]{32})\"");
    /**
     * These patterns read response JSON by regex rather than a parser, and a captured value stops
     * at the first double quote.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]+)\"");
    private static final Pattern VALUE_PATTERN = Pattern.compile("\"value\"\\s*:\\s*\"([^\"]+)\"");
    private static final Pattern SIGNATURE_PATTERN = Pattern.compile("\"signature\"\\s*:\\s*\"([^\"]+)\"");
    /**
     * 12 hours in milliseconds (12 × 60 × 60 × 1000 = 43,200,000); a cached texture younger than
     * this is not fetched again.
     */
    private static final long TEXTURE_RECHECK_AFTER_MS = 12L * 60L * 60L * 1000L;

    /**
     * Shared client with a 2-second connect timeout; each request adds its own response timeout of
     * 2 or 3 seconds.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(2)).build();
    /**
     * With one worker thread, background lookups never run in parallel and jobs queued earlier
     * finish first; the daemon flag keeps the thread from holding the JVM open at shutdown.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "EconomyMC Profile Cache");
        t.setDaemon(true);
        return t;
    });
    /**
     * Keys of in-flight jobs: add() returning false means the same job is already queued, and each
     * job removes its key in finally so a failed job can be retried later.
     */
    private static final Set<UUID> RUNNING_UUIDS = ConcurrentHashMap.newKeySet();
    private static final Set<String> RUNNING_NAMES = ConcurrentHashMap.newKeySet();

    private MinecraftProfileResolver() {
    }

    public static boolean validMinecraftName(String name) {
        return name != null && USERNAME_PATTERN.matcher(name.trim()).matches();
    }

    public static void recordCurrentPlayer(ServerPlayer player) {
        // The login profile is stored on every call, but a texture refresh is queued only when the
        // stored texture is older than 12 hours.
        if (player == null || player.level().getServer() == null || player.getGameProfile() == null) return;
        GameProfile profile = player.getGameProfile();
        ProfileTextureCacheManager.save(profile);
        addToCache(player.level().getServer(), profile);
        if (profile.id() != null && ProfileTextureCacheManager.textureOlderThan(profile.id(), TEXTURE_RECHECK_AFTER_MS)) {
            preloadTexturesAsync(player.level().getServer(), profile.id(), profile.name());
        }
    }

    /** Resolves a profile from online players, the local cache or the Mojang API; textures are loaded in the background. */
    public static Optional<GameProfile> resolveExistingFast(MinecraftServer server, String rawName) {
        if (server == null || rawName == null) return Optional.empty();
        String name = rawName.trim();
        if (!validMinecraftName(name)) return Optional.empty();

        // An online player's profile is returned without any network call on this thread; only the
        // texture refresh is queued.
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) {
            GameProfile profile = online.getGameProfile();
            ProfileTextureCacheManager.save(profile);
            addToCache(server, profile);
            preloadTexturesAsync(server, profile.id(), profile.name());
            return Optional.of(profile);
        }

        Optional<GameProfile> saved = ProfileTextureCacheManager.getByName(name);
        if (saved.isPresent()) {
            GameProfile profile = saved.get();
            preloadTexturesAsync(server, profile.id(), profile.name());
            return saved;
        }

        // This is a blocking HTTP call on the caller's thread that may try two endpoints, so a
        // miss for an unknown name can take several seconds.
        Optional<GameProfile> api = lookupViaMojang(name);
        if (api.isPresent()) {
            GameProfile profile = api.get();
            ProfileTextureCacheManager.save(profile);
            addToCache(server, profile);
            preloadTexturesAsync(server, profile.id(), profile.name());
            return Optional.of(profile);
        }

        Optional<GameProfile> cache = lookupCache(server, name);
        // Version 3 UUIDs are name-based, derived by hashing a name, so such cache entries are not
        // returned as existing accounts.
        if (cache.isPresent() && cache.get().id() != null && cache.get().id().version() != 3) {
            GameProfile profile = cache.get();
            ProfileTextureCacheManager.save(profile);
            preloadTexturesAsync(server, profile.id(), profile.name());
            return Optional.of(profile);
        }
        return Optional.empty();
    }

    /** Like resolveExistingFast, but also fetches the textures before returning. */
    public static Optional<GameProfile> resolveExisting(MinecraftServer server, String rawName) {
        Optional<GameProfile> fast = resolveExistingFast(server, rawName);
        if (fast.isEmpty()) return fast;
        // completeWithTextures runs on the caller's thread and can block for the session request
        // timeout; on failure it hands back the profile it was given, so a found profile is still
        // returned.
        GameProfile completed = completeWithTextures(fast.get());
        ProfileTextureCacheManager.save(completed);
        addToCache(server, completed);
        return Optional.of(completed);
    }

    public static Optional<GameProfile> cachedOnly(MinecraftServer server, UUID storedId, String name) {
        if (server == null || storedId == null) return Optional.empty();
        // Lookups here never make a network request on the calling thread; network work is only
        // queued.
        ServerPlayer online = server.getPlayerList().getPlayer(storedId);
        if (online != null) {
            GameProfile profile = online.getGameProfile();
            ProfileTextureCacheManager.save(profile);
            preloadTexturesAsync(server, profile.id(), profile.name());
            return Optional.of(profile);
        }
        Optional<GameProfile> savedByName = ProfileTextureCacheManager.getByName(name);
        // A name cached for another UUID, as after a rename, is not this account's profile.
        if (savedByName.isPresent() && storedId.equals(savedByName.get().id())) {
            GameProfile profile = savedByName.get();
            if (ProfileTextureCacheManager.textureOlderThan(profile.id(), TEXTURE_RECHECK_AFTER_MS)) {
                preloadTexturesAsync(server, profile.id(), profile.name());
            }
            return savedByName;
        }
        Optional<GameProfile> saved = ProfileTextureCacheManager.get(storedId, name);
        if (saved.isPresent()) {
            GameProfile profile = saved.get();
            if (ProfileTextureCacheManager.textureOlderThan(profile.id(), TEXTURE_RECHECK_AFTER_MS)) {
                preloadTexturesAsync(server, profile.id(), profile.name());
            }
            return saved;
        }
        // With no cache hit, a placeholder profile with the stored name and no textures is
        // returned, and a name lookup is queued to fill the cache for later calls.
        if (name != null && !name.isBlank()) {
            preloadNameAsync(server, name);
            return Optional.of(new GameProfile(storedId, name));
        }
        // Without a name, the first 8 characters of the UUID string serve as the name, e.g.
        // 01234567-89ab-… gives "01234567". Once server and storedId are non-null, the result is
        // never empty.
        return Optional.of(new GameProfile(storedId, storedId.toString().substring(0, 8)));
    }

    /** Starts background preparation for every account with a balance, except the treasury. */
    public static void prepareAllKnownProfilesAsync(MinecraftServer server) {
        if (server == null) return;
        // The whole pass runs on the executor thread, so its blocking HTTP calls do not stall the
        // caller.
        EXECUTOR.execute(() -> {
            int started = 0;
            // One exception ends the whole pass, but the count reached so far is still logged.
            try {
                for (Map.Entry<UUID, Long> entry : BalanceManager.getAllBalances().entrySet()) {
                    UUID id = entry.getKey();
                    if (BalanceManager.TREASURY_ACCOUNT_ID.equals(id)) continue;
                    String name = BalanceManager.resolveDisplayName(server, id);
                    if (name == null || name.isBlank()) continue;
                    Optional<GameProfile> profile = ProfileTextureCacheManager.get(id, name);
                    if (profile.isEmpty()) profile = ProfileTextureCacheManager.getByName(name);
                    if (profile.isPresent()) {
                        GameProfile p = profile.get();
                        if (ProfileTextureCacheManager.textureOlderThan(p.id(), TEXTURE_RECHECK_AFTER_MS)) {
                            // Copying only id and name drops any stale textures property, which
                            // would otherwise make completeWithTextures return early without
                            // fetching; it saves a fetched profile itself.
                            completeWithTextures(new GameProfile(p.id(), p.name()));
                            started++;
                        }
                        continue;
                    }
                    // Prepare offline accounts only when the stored username looks like a valid Java name.
                    if (validMinecraftName(name)) {
                        Optional<GameProfile> lookedUp = lookupViaMojang(name.trim());
                        lookedUp.ifPresent(result -> {
                            // Saving before the texture fetch keeps the id and name even if the
                            // session request fails.
                            ProfileTextureCacheManager.save(result);
                            completeWithTextures(result);
                        });
                        // Counted even when the lookup found nothing, so started reports attempts,
                        // not successes.
                        started++;
                    }
                }
            } catch (Throwable ignored) {
            }
            System.out.println("[EconomyMC] Profile cache prepared (" + started + ").");
        });
    }

    public static void preloadNameAsync(MinecraftServer server, String name) {
        if (server == null || !validMinecraftName(name)) return;
        // The key is lowercased, so "Steve" and "steve" share one in-flight job.
        String key = name.trim().toLowerCase(Locale.ROOT);
        if (!RUNNING_NAMES.add(key)) return;
        EXECUTOR.execute(() -> {
            try {
                // The trimmed original name, not the lowercased key, is sent in the request.
                Optional<GameProfile> profile = lookupViaMojang(name.trim());
                if (profile.isPresent()) {
                    GameProfile p = profile.get();
                    ProfileTextureCacheManager.save(p);
                    completeWithTextures(p);
                    addToCache(server, p);
                }
            } catch (Throwable ignored) {
            } finally {
                RUNNING_NAMES.remove(key);
            }
        });
    }

    /** One tiny background lookup for an already known profile, used to warm textures/cache. */
    public static void preloadTexturesAsync(MinecraftServer server, UUID id, String name) {
        if (server == null || id == null || name == null || name.isBlank()) return;
        // The age is checked before queuing, so a fresh texture costs no job; the job itself does
        // not check it again.
        if (!ProfileTextureCacheManager.textureOlderThan(id, TEXTURE_RECHECK_AFTER_MS)) return;
        if (!RUNNING_UUIDS.add(id)) return;
        EXECUTOR.execute(() -> {
            try {
                // A bare profile without properties makes completeWithTextures fetch from the
                // session service instead of returning early.
                GameProfile completed = completeWithTextures(new GameProfile(id, name));
                ProfileTextureCacheManager.save(completed);
                addToCache(server, completed);
            } catch (Throwable ignored) {
            } finally {
                RUNNING_UUIDS.remove(id);
            }
        });
    }

    private static Optional<GameProfile> lookupCache(MinecraftServer server, String name) {
        return ProfileTextureCacheManager.getByName(name);
    }

    private static Optional<GameProfile> lookupViaMojang(String name) {
        // The second endpoint is tried only when the first gives no profile, whether from a
        // non-200 status, missing fields or an exception.
        Optional<GameProfile> oldApi = lookupNameEndpoint(api("https://api.mojang.com/users/profiles/minecraft/" + name));
        if (oldApi.isPresent()) return oldApi;
        return lookupNameEndpoint(api("https://api.minecraftservices.com/minecraft/profile/lookup/name/" + name));
    }

    /** The setting economymc.profile.api, when set, replaces scheme and host; the path stays. */
    private static String api(String url) {
        String base = System.getProperty("economymc.profile.api");
        return base == null || base.isBlank() ? url : url.replaceFirst("^https://[^/]+", base);
    }

    private static Optional<GameProfile> lookupNameEndpoint(String url) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(2))
                    .GET()
                    .header("User-Agent", "EconomyMC")
                    .build();
            HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
            // Any status but 200 yields empty, and both id and name must be found in the body or
            // the response is rejected.
            if (response.statusCode() != 200) return Optional.empty();
            String body = response.body();
            String id = first(ID_PATTERN, body);
            String name = first(NAME_PATTERN, body);
            if (id == null || name == null) return Optional.empty();
            return Optional.of(new GameProfile(parseUndashedUuid(id), name));
        } catch (Throwable ignored) {
            return Optional.empty();
        }
    }

    public static GameProfile completeWithTextures(GameProfile input) {
        // A null input, or one without an id, is returned unchanged, since the session request
        // needs the id.
        if (input == null || input.id() == null) return input;
        try {
            // A profile that already has textures is saved and returned without a request.
            if (input.properties().containsKey("textures")) {
                ProfileTextureCacheManager.save(input);
                return input;
            }
            // The dashes are stripped because the session path takes the undashed id, and
            // unsigned=false asks for the signature that the check below requires.
            HttpRequest request = HttpRequest.newBuilder(URI.create(api(
                            "https://sessionserver.mojang.com/session/minecraft/profile/"
                                    + input.id().toString().replace("-", "") + "?unsigned=false")))
                    .timeout(Duration.ofSeconds(3))
                    .GET()
                    .header("User-Agent", "EconomyMC")
                    .build();
            HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) return input;
            String body = response.body();
            String name = first(NAME_PATTERN, body);
            String value = first(VALUE_PATTERN, body);
            String signature = first(SIGNATURE_PATTERN, body);
            // Both value and signature must be found; otherwise nothing is stored and the input
            // comes back unchanged.
            if (value == null || signature == null) return input;
            // A new profile is built rather than changing the input, and it takes the name from
            // the response when that name is present and not blank.
            GameProfile out = new GameProfile(input.id(), name != null && !name.isBlank() ? name : input.name());
            out.properties().put("textures", new Property("textures", value, signature));
            ProfileTextureCacheManager.save(out);
            return out;
        } catch (Throwable ignored) {
            return input;
        }
    }

    public static void addToCache(MinecraftServer server, GameProfile profile) {
        // The server argument is not used; the call is only a save into
        // ProfileTextureCacheManager.
        if (profile == null) return;
        ProfileTextureCacheManager.save(profile);
    }

    private static String first(Pattern pattern, String body) {
        if (body == null) return null;
        Matcher matcher = pattern.matcher(body);
        // Returns the first capture group of the first match anywhere in the body, or null when
        // nothing matches.
        return matcher.find() ? matcher.group(1) : null;
    }

    private static UUID parseUndashedUuid(String id) {
        // Inserts dashes in the 8-4-4-4-12 layout, e.g. 0123456789abcdef0123456789abcdef becomes
        // 01234567-89ab-cdef-0123-456789abcdef before UUID.fromString parses it.
        return UUID.fromString(id.replaceFirst("([0-9a-fA-F]{8})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]{12})", "$1-$2-$3-$4-$5"));
    }
    /**
     * Prepares profile-cache work for all accounts EconomyMC currently knows about.
     * The API lookups are asynchronous.
     *
     * @return number of accounts that had a resolvable name for prefetching
     */
    public static int prepareKnownProfileCache(MinecraftServer server) {
        if (server == null) return 0;
        int count = 0;
        try {
            for (Map.Entry<UUID, Long> entry : BalanceManager.getAllBalances().entrySet()) {
                UUID id = entry.getKey();
                if (BalanceManager.TREASURY_ACCOUNT_ID.equals(id)) continue;
                String name = BalanceManager.resolveDisplayName(server, id);
                if (name == null || name.isBlank()) continue;
                // Counted before any cache check, so the result counts accounts with a display
                // name, not jobs queued; four balances, one the treasury and one with a blank
                // name, give 2.
                count++;
                Optional<GameProfile> cached = ProfileTextureCacheManager.get(id, name);
                if (cached.isPresent()) {
                    GameProfile profile = cached.get();
                    if (profile.id() != null && ProfileTextureCacheManager.textureOlderThan(profile.id(), TEXTURE_RECHECK_AFTER_MS)) {
                        preloadTexturesAsync(server, profile.id(), profile.name());
                    }
                } else {
                    Optional<GameProfile> cachedByName = ProfileTextureCacheManager.getByName(name);
                    if (cachedByName.isPresent()) {
                        GameProfile profile = cachedByName.get();
                        if (profile.id() != null && ProfileTextureCacheManager.textureOlderThan(profile.id(), TEXTURE_RECHECK_AFTER_MS)) {
                            preloadTexturesAsync(server, profile.id(), profile.name());
                        }
                    } else if (validMinecraftName(name)) {
                        preloadNameAsync(server, name);
                    } else {
                        // A name that fails validation cannot be looked up by name, so the stored
                        // UUID is used directly for a texture fetch.
                        preloadTexturesAsync(server, id, name);
                    }
                }
            }

            // This also queues the full synchronous pass on the executor, which runs behind
            // the preloads queued above.
            prepareAllKnownProfilesAsync(server);
        } catch (Throwable ignored) {
        }

        return count;
    }

}
