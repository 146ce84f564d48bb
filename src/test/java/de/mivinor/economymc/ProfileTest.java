package de.mivinor.economymc;

import static de.mivinor.economymc.TestServer.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mivinor.economymc.service.MinecraftProfileResolver;
import de.mivinor.economymc.service.ProfileTextureCacheManager;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class ProfileTest {
    private static final UUID ALEX = UUID.fromString("6f1c2d3e-4a5b-4c6d-8e7f-0a1b2c3d4e5f");
    private static final UUID KIM = UUID.fromString("1a2b3c4d-5e6f-4a7b-8c9d-0e1f2a3b4c5d");
    private static final UUID RAY = UUID.fromString("9e8d7c6b-5a49-4837-a625-14f3e2d1c0b9");
    private static final String ACCOUNTS = "Alex " + ALEX + "\nKim " + KIM + "\nRay " + RAY + "\n";

    @Test
    void namesResolveThroughTheMojangApiWithTextures() throws Exception {
        MinecraftServer server = TestServer.start(ACCOUNTS);
        GameProfile alex = MinecraftProfileResolver.resolveExisting(server, "Alex").orElseThrow();
        // ALEX is a version 4 UUID while offline-mode ones are version 3, so a match shows the id
        // came from the API.
        assertEquals(ALEX, alex.id());
        assertTrue(alex.properties().containsKey("textures"));
        assertEquals(KIM, MinecraftProfileResolver.resolveExistingFast(server, " kim ").orElseThrow().id());
        for (String name : new String[] {"Nobody", "a", "Bad Name!"}) assertTrue(MinecraftProfileResolver.resolveExisting(server, name).isEmpty(), name);
        assertEquals("Ray", MinecraftProfileResolver.cachedOnly(server, UUID.randomUUID(), "Ray").orElseThrow().name());
    }

    @Test
    void theStartPreparesProfilesOfAccountsWithBalancesByUuid() throws Exception {
        // ALEX has no balance, hence the count of 2 below.
        MinecraftServer server = TestServer.start(ACCOUNTS, "balances.json", "{\"" + KIM + "\": {\"balance\": 5}, \"" + RAY + "\": {\"balance\": 7}}");
        assertEquals(2, MinecraftProfileResolver.prepareKnownProfileCache(server));
        // Polls at most 100 times at 50 ms, about five seconds, until neither texture is older
        // than a minute.
        for (int i = 0; i < 100 && ProfileTextureCacheManager.textureOlderThan(KIM, 60_000) | ProfileTextureCacheManager.textureOlderThan(RAY, 60_000); i++) {
            Thread.sleep(50);
        }
        String cache = TestServer.read(server, "profile_cache.json");
        assertTrue(cache.contains("\"Kim\"") && cache.contains("\"Ray\""), cache);
        for (UUID id : new UUID[] {KIM, RAY}) assertTrue(ProfileTextureCacheManager.get(id, null).orElseThrow().properties().containsKey("textures"));
        // Slot 15 of the main menu is Admin, as StartTest shows; the click on 14 must print slot
        // lines naming both accounts.
        server.run("join Admin op");
        server.run("Admin /plotz");
        server.run("Admin click 15");
        server.run("Admin click 15");
        expect(server, "Admin click 14", ": §eKim |", ": §eRay |");
    }

    @Test
    void usernamesAndTextureAgeRules() throws Exception {
        TestServer.start("");
        assertTrue(MinecraftProfileResolver.validMinecraftName(" Steve_1 "));
        // Two and seventeen characters fail, as do a space with a bang and null.
        for (String name : new String[] {"ab", "abcdefghijklmnopq", "Bad Name!", null}) assertFalse(MinecraftProfileResolver.validMinecraftName(name));
        UUID id = UUID.randomUUID();
        ProfileTextureCacheManager.save(new GameProfile(id, "Plain"));
        assertTrue(ProfileTextureCacheManager.textureOlderThan(id, 60_000));
        GameProfile textured = new GameProfile(id, "Plain");
        textured.properties().put("textures", new Property("textures", "v", "s"));
        ProfileTextureCacheManager.save(textured);
        assertFalse(ProfileTextureCacheManager.textureOlderThan(id, 60_000));
        // Even a texture saved just now counts as older than -1 ms.
        assertTrue(ProfileTextureCacheManager.textureOlderThan(id, -1));
        assertEquals(id, ProfileTextureCacheManager.getByName("PLAIN").orElseThrow().id());
    }
}
