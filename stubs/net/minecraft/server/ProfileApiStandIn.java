// Stand-in for the Mojang profile web API on loopback: the two name lookups and the session profile,
// answered from an accounts file of "name uuid" lines; the textures are computed from the account.
package net.minecraft.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class ProfileApiStandIn {
    private ProfileApiStandIn() {
    }

    public static Map<String, UUID> readAccounts(Path file) throws IOException {
        Map<String, UUID> accounts = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file)) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2) accounts.put(parts[0], UUID.fromString(parts[1]));
        }
        return accounts;
    }

    /** Starts the stand-in and points the setting economymc.profile.api at it. */
    public static String start(Map<String, UUID> accounts) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort();
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only the last path segment is read, and the method and body are ignored, so any path
            // outside /session/ works as a name lookup.
            String key = path.substring(path.lastIndexOf('/') + 1);
            String body = null;
            for (Map.Entry<String, UUID> account : accounts.entrySet()) {
                String id = account.getValue().toString().replace("-", "");
                String profile = "{\"id\":\"" + id + "\",\"name\":\"" + account.getKey() + "\"";
                if (path.startsWith("/session/minecraft/profile/") && id.equalsIgnoreCase(key)) {
                    String value = Base64.getEncoder().encodeToString(("{\"profileId\":\"" + id + "\",\"profileName\":\"" + account.getKey()
                            + "\",\"textures\":{\"SKIN\":{\"url\":\"" + base + "/texture/" + sha256(id) + "\"}}}").getBytes(StandardCharsets.UTF_8));
                    // The signature is a Base64 SHA-256 digest of the value, not an RSA signature,
                    // so Mojang's signature check would reject it.
                    body = profile + ",\"properties\":[{\"name\":\"textures\",\"value\":\"" + value + "\",\"signature\":\""
                            + Base64.getEncoder().encodeToString(HexFormat.of().parseHex(sha256(value))) + "\"}]}";
                } else if (!path.startsWith("/session/") && account.getKey().toLowerCase(Locale.ROOT).equals(key.toLowerCase(Locale.ROOT))) {
                    body = profile + "}";
                }
            }
            byte[] bytes = (body == null ? "{\"errorMessage\":\"Not Found\"}" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        System.setProperty("economymc.profile.api", base);
        return base;
    }

    private static String sha256(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
