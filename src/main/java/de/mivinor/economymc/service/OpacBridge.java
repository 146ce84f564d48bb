package de.mivinor.economymc.service;

import de.mivinor.economymc.data.PlotzStore;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.api.OpenPACServerAPI.ChunkClaim;

/**
 * Plots from Open Parties and Claims: a plot is a connected group of one owner's claimed chunks in
 * one dimension, keyed by its dimension and first chunk. Sub-config index -1 is the main config.
 */
public final class OpacBridge {
    private static final int MAIN = -1;
    private static final int MIXED = -2;

    public record ClaimProfile(int index, String id) {
    }

    private OpacBridge() {
    }

    /** Rebuilds the viewer's plots from their claims; titles and capital flags are kept by location. */
    public static void syncOwnedClaims(ServerPlayer viewer) {
        List<PlotzStore.PlotEntry> plots = new ArrayList<>();
        for (List<ChunkClaim> group : groups(api(viewer.level().getServer()).getPlayerClaims(viewer.getUUID()))) {
            String location = location(group);
            PlotzStore.PlotEntry old = PlotzStore.getOwnedPlot(viewer.getUUID(), location);
            plots.add(new PlotzStore.PlotEntry(viewer.getUUID(), location, old == null ? "" : old.title(), old != null && old.capital(), group.size()));
        }
        PlotzStore.replaceOwnedPlots(viewer.getUUID(), plots);
    }

    /** The sub-config of the plot's chunks, "mixed" when they differ, null when the plot has no claims. */
    public static ClaimProfile getStoredPlotProfile(ServerPlayer viewer, String location) {
        List<ChunkClaim> chunks = plotChunks(viewer.level().getServer(), viewer.getUUID(), location);
        if (chunks.isEmpty()) return null;
        if (chunks.stream().map(ChunkClaim::subConfigIndex).distinct().count() > 1) return new ClaimProfile(MIXED, "mixed");
        int index = chunks.get(0).subConfigIndex();
        return listClaimProfiles(viewer).stream().filter(p -> p.index() == index).findFirst().orElse(null);
    }

    public static List<ClaimProfile> listClaimProfiles(ServerPlayer viewer) {
        List<ClaimProfile> profiles = new ArrayList<>(List.of(new ClaimProfile(MAIN, "main")));
        List<String> ids = api(viewer.level().getServer()).getSubConfigIds(viewer.getUUID());
        for (int i = 0; i < ids.size(); i++) profiles.add(new ClaimProfile(i, ids.get(i)));
        return profiles;
    }

    /** Re-claims all of the plot's chunks under the sub-config. */
    public static boolean reassignStoredPlotProfile(ServerPlayer viewer, String location, int index) {
        return reclaim(viewer.level().getServer(), location, viewer.getUUID(), viewer.getUUID(), index);
    }

    /** Re-claims the seller's plot for the buyer under the buyer's main config. */
    public static boolean transferPlot(MinecraftServer server, String location, UUID from, UUID to) {
        return reclaim(server, location, from, to, MAIN);
    }

    public static boolean ownsPlot(MinecraftServer server, UUID owner, String location) {
        return !plotChunks(server, owner, location).isEmpty();
    }

    private static boolean reclaim(MinecraftServer server, String location, UUID from, UUID to, int index) {
        List<ChunkClaim> chunks = plotChunks(server, from, location);
        boolean success = !chunks.isEmpty();
        for (ChunkClaim chunk : chunks) success &= api(server).claim(chunk.dimension(), to, index, chunk.x(), chunk.z());
        return success;
    }

    private static OpenPACServerAPI api(MinecraftServer server) {
        return OpenPACServerAPI.get(server);
    }

    private static List<ChunkClaim> plotChunks(MinecraftServer server, UUID owner, String location) {
        return groups(api(server).getPlayerClaims(owner)).stream().filter(g -> location(g).equals(location)).findFirst().orElse(List.of());
    }

    private static String location(List<ChunkClaim> group) {
        ChunkClaim first = group.get(0);
        return first.dimension() + "@" + first.x() + "," + first.z();
    }

    /** Connected groups of chunks (side by side, same dimension), each sorted by x, then z. */
    static List<List<ChunkClaim>> groups(List<ChunkClaim> claims) {
        List<ChunkClaim> left = new ArrayList<>(claims);
        left.sort(Comparator.comparing(ChunkClaim::dimension).thenComparingInt(ChunkClaim::x).thenComparingInt(ChunkClaim::z));
        List<List<ChunkClaim>> groups = new ArrayList<>();
        while (!left.isEmpty()) {
            List<ChunkClaim> group = new ArrayList<>();
            Deque<ChunkClaim> queue = new ArrayDeque<>(List.of(left.remove(0)));
            while (!queue.isEmpty()) {
                ChunkClaim chunk = queue.poll();
                group.add(chunk);
                for (ChunkClaim other : List.copyOf(left)) {
                    if (other.dimension().equals(chunk.dimension()) && Math.abs(other.x() - chunk.x()) + Math.abs(other.z() - chunk.z()) == 1) {
                        left.remove(other);
                        queue.add(other);
                    }
                }
            }
            group.sort(Comparator.comparingInt(ChunkClaim::x).thenComparingInt(ChunkClaim::z));
            groups.add(group);
        }
        return groups;
    }
}
