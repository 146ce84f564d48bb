/*
 * Reads and writes each service's data as pretty-printed JSON under a directory, which is
 * economymc relative to the working directory until setDirectory changes it. load never throws: a
 * missing, empty or unreadable file yields the caller's fallback. save writes a temporary file and
 * then moves it over the target.
 */
package de.mivinor.economymc.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Supplier;

/**
 * JSON files of the stored services, in the folder the server start sets.
 */
public final class EconomyMCStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static volatile Path directory = Path.of("economymc");

    private EconomyMCStorage() {
    }

    public static void setDirectory(Path folder) {
        directory = folder;
    }

    public static <T> T load(String file, TypeToken<T> type, Supplier<T> fallback) {
        Path path = directory.resolve(file);
        if (!Files.exists(path)) return fallback.get();
        try (Reader reader = Files.newBufferedReader(path)) {
            T data = GSON.fromJson(reader, type);
            return data == null ? fallback.get() : data;
        } catch (IOException | RuntimeException error) {
            System.err.println("[EconomyMC] Could not read " + path + ": " + error.getMessage());
            return fallback.get();
        }
    }

    /**
     * Synchronized so that two saves of the same file cannot write its shared .tmp file at once.
     */
    public static synchronized void save(String file, Object data) {
        try {
            Files.createDirectories(directory);
            Path tmp = directory.resolve(file + ".tmp");
            try (Writer writer = Files.newBufferedWriter(tmp)) {
                GSON.toJson(data, writer);
            }
            // The atomic replace means a crash mid-write leaves the previous file whole. A failed
            // save is only logged, so memory and file can then differ.
            Files.move(tmp, directory.resolve(file), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException error) {
            System.err.println("[EconomyMC] Could not save " + file + ": " + error.getMessage());
        }
    }
}
