/*
 * Keeps a count of available gun name tags per player in memory and mirrors it to
 * gun_name_tags.json when load or save is called. grant adds to a player's count and consume
 * subtracts from it, and only positive counts are kept in the map. load clears the map first and
 * returns the total number of tags it read. save returns whether the file was written.
 */
package dev.quadelix.mercfrontcore.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.quadelix.mercfrontcore.MercFrontCore;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

public final class GunNameTagStore {
    private static final GunNameTagStore INSTANCE = new GunNameTagStore();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String DATA_DIR = "mercfrontcore";
    private static final String FILE_NAME = "gun_name_tags.json";

    private final Map<UUID, Integer> availableTags = new ConcurrentHashMap<>();

    private GunNameTagStore() {
    }

    public static GunNameTagStore getInstance() {
        return INSTANCE;
    }

    public Path getPath(MinecraftServer server) {
        return server.getFile(DATA_DIR).resolve(FILE_NAME);
    }

    /**
     * Returns the sum of all counts loaded. For example, two players holding 2 and 3 tags give 5.
     * A missing file or a parse failure gives 0, with the failure logged.
     */
    public int load(MinecraftServer server) {
        Path path = getPath(server);
        availableTags.clear();
        if (Files.notExists(path)) {
            return 0;
        }

        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // Accepts either a root holding a "players" object or a flat root mapping UUID strings
            // to counts.
            JsonObject players = root.has("players") && root.get("players").isJsonObject()
                ? root.getAsJsonObject("players")
                : root;

            int total = 0;
            for (Map.Entry<String, JsonElement> entry : players.entrySet()) {
                // A key that is not a UUID or a value that is not a number skips only that entry.
                // Zero and negative counts are dropped.
                try {
                    UUID uuid = UUID.fromString(entry.getKey());
                    int count = Math.max(0, entry.getValue().getAsInt());
                    if (count > 0) {
                        availableTags.put(uuid, count);
                        total += count;
                    }
                } catch (Exception ignored) {
                }
            }

            return total;
        } catch (Exception e) {
            MercFrontCore.LOGGER.error("Failed to load gun name tags from {}", path, e);
            return 0;
        }
    }

    /**
     * Returns false when creating the directory or writing the file throws IOException, and true
     * after a full write.
     */
    public boolean save(MinecraftServer server) {
        Path path = getPath(server);
        try {
            Files.createDirectories(path.getParent());
            JsonObject root = new JsonObject();
            JsonObject players = new JsonObject();
            availableTags.forEach((uuid, count) -> {
                if (count != null && count > 0) {
                    players.addProperty(uuid.toString(), count);
                }
            });

            root.add("players", players);
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(root, writer);
            }
            return true;
        } catch (IOException e) {
            MercFrontCore.LOGGER.error("Failed to save gun name tags to {}", path, e);
            return false;
        }
    }

    public int getAvailable(UUID playerUuid) {
        return Math.max(0, availableTags.getOrDefault(playerUuid, 0));
    }

    /**
     * An amount of 0 or less changes nothing and returns the current count. Otherwise merge
     * returns the new total, so 2 plus 3 returns 5.
     */
    public int grant(UUID playerUuid, int amount) {
        if (amount <= 0) {
            return getAvailable(playerUuid);
        }

        return availableTags.merge(playerUuid, amount, Integer::sum);
    }

    /**
     * An amount of 0 or less succeeds without changing anything. Too few tags returns false and
     * leaves the count as it was.
     */
    public boolean consume(UUID playerUuid, int amount) {
        if (amount <= 0) {
            return true;
        }

        int current = getAvailable(playerUuid);
        if (current < amount) {
            return false;
        }

        int remaining = current - amount;
        // Reaching zero removes the player's key, so the map never holds a 0 count. Example: with
        // 3 tags, consuming 3 removes the key.
        if (remaining <= 0) {
            availableTags.remove(playerUuid);
        } else {
            availableTags.put(playerUuid, remaining);
        }
        return true;
    }
}
