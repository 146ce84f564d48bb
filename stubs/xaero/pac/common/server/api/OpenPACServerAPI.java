// Stand-in for the Open Parties and Claims server API: a server's chunk claims and each player's
// sub-configs, kept in memory and filled by the stand-in console's claim and subconfig lines.
// Sub-config index -1 is the player's main config.
package xaero.pac.common.server.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;

public final class OpenPACServerAPI {
    private static final Map<MinecraftServer, OpenPACServerAPI> BY_SERVER = new ConcurrentHashMap<>();
    private final Map<String, ChunkClaim> claims = new ConcurrentHashMap<>();
    private final Map<UUID, List<String>> subConfigs = new ConcurrentHashMap<>();

    public record ChunkClaim(String dimension, int x, int z, UUID playerId, int subConfigIndex) {
    }

    public static OpenPACServerAPI get(MinecraftServer server) {
        return BY_SERVER.computeIfAbsent(server, s -> new OpenPACServerAPI());
    }

    public List<ChunkClaim> getPlayerClaims(UUID playerId) {
        return claims.values().stream().filter(c -> c.playerId().equals(playerId)).toList();
    }

    public boolean claim(String dimension, UUID playerId, int subConfigIndex, int x, int z) {
        if (subConfigIndex < -1 || subConfigIndex >= getSubConfigIds(playerId).size()) return false;
        claims.put(dimension + "/" + x + "/" + z, new ChunkClaim(dimension, x, z, playerId, subConfigIndex));
        return true;
    }

    public List<String> getSubConfigIds(UUID playerId) {
        return new ArrayList<>(subConfigs.getOrDefault(playerId, List.of()));
    }

    public int createSubConfig(UUID playerId, String id) {
        List<String> ids = subConfigs.computeIfAbsent(playerId, k -> new CopyOnWriteArrayList<>());
        if (!ids.contains(id)) ids.add(id);
        return ids.indexOf(id);
    }
}
