// Stand-in for Minecraft's server start: constructs the mod (once per JVM, as NeoForge does), posts the
// server events, and reads console lines from standard input. Arguments: MOD_CLASS [ACCOUNTS_FILE].
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

public final class Main {
    private static Object mod;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = start(Path.of("").toAbsolutePath(), args[0], args.length > 1 ? Path.of(args[1]) : null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) server.run(line);
        }
        System.exit(0);
    }

    public static synchronized MinecraftServer start(Path directory, String modClass, Path accountsFile) throws ReflectiveOperationException, IOException {
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        Map<String, UUID> accounts = accountsFile == null ? Map.of() : ProfileApiStandIn.readAccounts(accountsFile);
        if (accountsFile != null) ProfileApiStandIn.start(accounts);
        // Later starts reuse the first mod, so their modClass only names the log line.
        if (mod == null) mod = Class.forName(modClass).getDeclaredConstructor().newInstance();
        MinecraftServer server = new MinecraftServer(directory, accounts);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        server.print("Server started with " + modClass);
        return server;
    }
}
