package de.mivinor.economymc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/** Starts the stand-in server with the mod in a new folder, left behind for the background profile work, with store files and Mojang API accounts written first. */
final class TestServer {
    private TestServer() {
    }

    static MinecraftServer start(String accounts, String... storeFiles) throws Exception {
        Path dir = Files.createTempDirectory("economymc-server");
        Files.createDirectories(dir.resolve("economymc"));
        for (int i = 0; i + 1 < storeFiles.length; i += 2) Files.writeString(dir.resolve("economymc").resolve(storeFiles[i]), storeFiles[i + 1]);
        return Main.start(dir, EconomyMC.class.getName(), Files.writeString(dir.resolve("accounts.txt"), accounts));
    }

    static UUID offline(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the console line and asserts that its output holds every part. */
    static String expect(MinecraftServer server, String line, String... parts) {
        String out = server.run(line);
        for (String part : parts) assertTrue(out.contains(part), () -> line + " gave:\n" + out + "\nwithout: " + part);
        return out;
    }

    static String read(MinecraftServer server, String storeFile) throws IOException {
        Path file = server.getServerDirectory().resolve("economymc").resolve(storeFile);
        return Files.exists(file) ? Files.readString(file) : "";
    }
}
