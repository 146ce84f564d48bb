// Stand-in for Minecraft's dedicated server: online players, commands and one console action a line.
// It prints what a player would see; playsound and execute need permission level 2, as on a real server.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.inventory.ContainerInput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import xaero.pac.common.server.api.OpenPACServerAPI;

public class MinecraftServer {
    private final Path directory;
    private final Map<String, UUID> accounts;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final StringBuilder output = new StringBuilder();
    private int returned;

    public MinecraftServer(Path directory, Map<String, UUID> accounts) {
        this.directory = directory;
        this.accounts = accounts;
        // These two only print their input here; Minecraft's would play a sound or run the nested
        // command.
        for (String host : new String[] {"playsound", "execute"}) {
            commands.getDispatcher().register(Commands.literal(host).requires(s -> s.hasPermission(2)).executes(ctx -> {
                print("[server] " + ctx.getInput());
                return 1;
            }));
        }
    }

    public Path getServerDirectory() { return directory; }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4); }

    public synchronized void print(String line) {
        output.append(line).append('\n');
        System.out.println(line);
    }

    /** The offline-mode UUID of a name, or the one the accounts file gives it. */
    public UUID uuidOf(String name) {
        return accounts.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(name)).map(Map.Entry::getValue).findFirst()
                .orElseGet(() -> UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    /** Runs one console line and returns what was printed since the last line's return. */
    public synchronized String run(String line) {
        String[] words = line.trim().split(" ", 3);
        String rest = words.length > 2 ? words[2] : "";
        ServerPlayer player = words.length > 1 ? playerList.getPlayerByName(words[1]) : null;
        ServerPlayer actor = playerList.getPlayerByName(words[0]);
        String[] args = line.trim().split("\\s+");
        if (words[0].equals("join") && player == null && words.length > 1) {
            ServerPlayer joined = new ServerPlayer(this, new GameProfile(uuidOf(words[1]), words[1]), "op".equals(rest) ? 4 : 0);
            playerList.getPlayers().add(joined);
            print(words[1] + " joined the game");
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joined));
        } else if (words[0].equals("leave") && player != null) {
            // Leaving here fires no logout event, unlike NeoForge, which posts
            // PlayerLoggedOutEvent when a player leaves.
            playerList.getPlayers().remove(player);
            print(player.getGameProfile().name() + " left the game");
        } else if (words[0].equals("claim") && args.length >= 5) {
            int index = args.length > 5 ? Integer.parseInt(args[5]) : -1;
            boolean ok = OpenPACServerAPI.get(this).claim(args[2], uuidOf(args[1]), index, Integer.parseInt(args[3]), Integer.parseInt(args[4]));
            print(ok ? "[opac] claimed " + args[2] + " " + args[3] + " " + args[4] + " for " + args[1] : "[opac] no such sub-config");
        } else if (words[0].equals("subconfig") && args.length == 3) {
            print("[opac] sub-config " + args[2] + " of " + args[1] + " has index " + OpenPACServerAPI.get(this).createSubConfig(uuidOf(args[1]), args[2]));
        } else if (actor != null && words.length > 1 && words[1].startsWith("/")) {
            commands.performPrefixedCommand(actor.createCommandSourceStack(), line.trim().split(" ", 2)[1]);
        } else if (actor != null && words.length > 2 && words[1].equals("click")) {
            String[] click = rest.trim().split("\\s+");
            if (actor.containerMenu == null) print("[menu " + words[0] + "] none open");
            else actor.containerMenu.clicked(Integer.parseInt(click[0]), click.length > 1 ? Integer.parseInt(click[1]) : 0,
                    click.length > 2 ? ContainerInput.valueOf(click[2]) : ContainerInput.PICKUP, actor);
        } else if (actor != null && words.length > 1 && words[1].equals("chat")) {
            String text = line.split(" chat ", 2).length > 1 ? line.split(" chat ", 2)[1] : "";
            if (!NeoForge.EVENT_BUS.post(new ServerChatEvent(actor, text)).isCanceled()) print("[chat] <" + words[0] + "> " + text);
        } else {
            print("Unknown console line: " + line);
        }
        String printed = output.substring(returned);
        returned = output.length();
        return printed;
    }
}
