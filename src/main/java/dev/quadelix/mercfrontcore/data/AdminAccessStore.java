/*
 * Keeps the set of player UUIDs granted admin access and mirrors it to admin_access.json in the
 * server's mercfrontcore folder. Every public method is synchronized and first calls ensureLoaded,
 * which reads the file on first use and again whenever the server resolves to a different path.
 * grant and revoke rewrite the whole file only when the set actually changed.
 */
package dev.quadelix.mercfrontcore.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class AdminAccessStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "admin_access.json";
    private static final AdminAccessStore INSTANCE = new AdminAccessStore();

    /**
     * Insertion order is kept, so the file lists UUIDs in the order they were read or granted.
     */
    private final LinkedHashSet<UUID> allowed = new LinkedHashSet<>();
    /**
     * Null until the first load or save, which is what makes the first ensureLoaded read the file.
     */
    private Path loadedPath;

    private AdminAccessStore() {
    }

    public static AdminAccessStore getInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasAccess(MinecraftServer server, UUID uuid) {
        ensureLoaded(server);
        return uuid != null && allowed.contains(uuid);
    }

    public synchronized boolean grant(MinecraftServer server, UUID uuid) {
        ensureLoaded(server);
        // add returns false for a UUID already present, so a repeated grant reports false and
        // skips the disk write.
        if (uuid != null && allowed.add(uuid)) {
            save(server);
            return true;
        }
        return false;
    }

    public synchronized boolean revoke(MinecraftServer server, UUID uuid) {
        ensureLoaded(server);
        if (uuid != null && allowed.remove(uuid)) {
            save(server);
            return true;
        }
        return false;
    }

    public synchronized Set<UUID> getAll(MinecraftServer server) {
        ensureLoaded(server);
        // Set.copyOf gives an unmodifiable copy whose iteration order need not match insertion
        // order.
        return Set.copyOf(allowed);
    }

    public synchronized void load(MinecraftServer server) {
        allowed.clear();
        // Set before the existence check so a missing file still counts as loaded; the set stays
        // empty and is not re-read until the path changes.
        loadedPath = resolvePath(server);

        if (!Files.exists(loadedPath)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(loadedPath, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonArray entries = root.has("allowed") ? root.getAsJsonArray("allowed") : new JsonArray();
            for (JsonElement element : entries) {
                try {
                    allowed.add(UUID.fromString(element.getAsString()));
                } catch (Exception ignored) {
                    // ignore malformed entries
                }
            }
        } catch (Exception ignored) {
            // leave empty access list on read failure
        }
    }

    public synchronized void save(MinecraftServer server) {
        Path path = resolvePath(server);

        JsonObject root = new JsonObject();
        JsonArray entries = new JsonArray();
        for (UUID uuid : allowed) {
            entries.add(uuid.toString());
        }
        root.add("allowed", entries);

        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException ignored) {
            // if save fails, keep access in memory
        }

        // Marking the path loaded even after a failed write keeps ensureLoaded from re-reading the
        // file and replacing the in-memory grants.
        loadedPath = path;
    }

    private void ensureLoaded(MinecraftServer server) {
        Path path = resolvePath(server);
        if (loadedPath == null || !loadedPath.equals(path)) {
            load(server);
        }
    }

    private static Path resolvePath(MinecraftServer server) {
        return server.getFile("mercfrontcore").resolve(FILE_NAME);
    }
}
