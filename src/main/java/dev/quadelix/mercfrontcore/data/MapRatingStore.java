/*
 * Collects per-player star ratings for each map and game-mode pair in a singleton concurrent map
 * and persists them as pretty-printed JSON in the server's mercfrontcore directory. Pairs are
 * keyed case-insensitively, and the stored names come from the entry that created each key.
 * recordRating clamps the value to 0–5, replaces any earlier rating by the same player, stamps the
 * update time and rewrites the whole file at once. load rebuilds memory from the file and skips
 * malformed or empty entries. save also writes a derived average and count, which load ignores.
 */
package dev.quadelix.mercfrontcore.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.quadelix.mercfrontcore.MercFrontCore;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.server.MinecraftServer;

public final class MapRatingStore {
    private static final MapRatingStore INSTANCE = new MapRatingStore();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final String DATA_DIR = "mercfrontcore";
    private static final String FILE_NAME = "map_ratings.json";

    /**
     * Keys have the form "gamemode|mapname" in lower case, as built by makeKey.
     */
    private final ConcurrentMap<String, MapRatingData> ratingsByKey = new ConcurrentHashMap<>();

    private MapRatingStore() {
    }

    public static MapRatingStore getInstance() {
        return INSTANCE;
    }

    /**
     * The map is cleared first. A parse error part way through is logged and leaves whatever
     * entries were read before it.
     */
    public void load(MinecraftServer server) {
        this.ratingsByKey.clear();

        Path path = this.getPath(server);
        if (Files.notExists(path)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // If "maps" exists but is not an array, getAsJsonArray throws and the catch below
            // handles it.
            JsonArray entries = root.has("maps") ? root.getAsJsonArray("maps") : new JsonArray();

            for (JsonElement element : entries) {
                if (!element.isJsonObject()) {
                    continue;
                }

                JsonObject object = element.getAsJsonObject();
                String mapName = getTrimmed(object, "mapName");
                String gameMode = getTrimmed(object, "gameMode");
                if (mapName.isBlank() || gameMode.isBlank()) {
                    continue;
                }

                MapRatingData data = new MapRatingData(mapName, gameMode);
                // A missing timestamp loads as 0.
                data.lastUpdatedEpochSecond = object.has("lastUpdatedEpochSecond")
                        ? object.get("lastUpdatedEpochSecond").getAsLong()
                        : 0L;

                JsonObject ratings = object.has("ratings")
                        ? object.getAsJsonObject("ratings")
                        : new JsonObject();
                for (Map.Entry<String, JsonElement> ratingEntry : ratings.entrySet()) {
                    UUID uuid = parseUuid(ratingEntry.getKey());
                    if (uuid == null) {
                        continue;
                    }

                    // Non-finite values and values at or below zero clamp to 0 and are dropped;
                    // values above 5 are capped. For example, 7.5 is kept as 5.0 and -2 is
                    // dropped.
                    float rating = clampRating(ratingEntry.getValue().getAsFloat());
                    if (rating <= 0.0F) {
                        continue;
                    }
                    data.ratingsByPlayer.put(uuid, rating);
                }

                // Maps with no valid ratings are not kept. If the file repeats a key, the later
                // entry replaces the earlier one.
                if (!data.ratingsByPlayer.isEmpty()) {
                    this.ratingsByKey.put(makeKey(mapName, gameMode), data);
                }
            }
        } catch (Exception e) {
            MercFrontCore.LOGGER.error("Failed to load map ratings from {}", path, e);
        }
    }

    /**
     * Sorts by game mode and then map name, ignoring case, and sorts ratings by UUID, so the file
     * content depends only on the data. Write failures are logged, not thrown.
     */
    public void save(MinecraftServer server) {
        Path path = this.getPath(server);
        try {
            Files.createDirectories(path.getParent());
            JsonObject root = new JsonObject();
            JsonArray maps = new JsonArray();

            List<MapRatingData> snapshot = new ArrayList<>(this.ratingsByKey.values());
            snapshot.sort((a, b) -> {
                int gameCompare = a.gameMode.compareToIgnoreCase(b.gameMode);
                return gameCompare != 0 ? gameCompare : a.mapName.compareToIgnoreCase(b.mapName);
            });

            for (MapRatingData entry : snapshot) {
                if (entry.ratingsByPlayer.isEmpty()) {
                    continue;
                }

                JsonObject object = new JsonObject();
                object.addProperty("mapName", entry.mapName);
                object.addProperty("gameMode", entry.gameMode);
                // averageRating and submissionCount are written for readers of the file; load
                // rebuilds everything from "ratings" alone.
                object.addProperty("averageRating", entry.averageRating());
                object.addProperty("submissionCount", entry.ratingsByPlayer.size());
                object.addProperty("lastUpdatedEpochSecond", entry.lastUpdatedEpochSecond);

                JsonObject ratings = new JsonObject();
                entry.ratingsByPlayer.entrySet().stream()
                        .sorted(Map.Entry.comparingByKey())
                        .forEach(rating -> ratings.addProperty(rating.getKey().toString(), rating.getValue()));
                object.add("ratings", ratings);

                maps.add(object);
            }

            root.add("maps", maps);
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException e) {
            MercFrontCore.LOGGER.error("Failed to save map ratings to {}", path, e);
        }
    }

    /**
     * Null server or player and blank names return without effect. So does a rating that clamps to
     * 0, which includes 0 itself and NaN.
     */
    public void recordRating(MinecraftServer server, String mapName, String gameMode, float rating, UUID playerUuid) {
        String safeMapName = mapName == null ? "" : mapName.trim();
        String safeGameMode = gameMode == null ? "" : gameMode.trim();
        if (server == null || playerUuid == null || safeMapName.isBlank() || safeGameMode.isBlank()) {
            return;
        }

        float safeRating = clampRating(rating);
        if (safeRating <= 0.0F) {
            return;
        }

        MapRatingData data = this.ratingsByKey.computeIfAbsent(
                makeKey(safeMapName, safeGameMode),
                ignored -> new MapRatingData(safeMapName, safeGameMode)
        );

        // A later rating by the same player overwrites the earlier one; for example, 4 then 2
        // leaves 2.
        data.ratingsByPlayer.put(playerUuid, safeRating);
        data.lastUpdatedEpochSecond = Instant.now().getEpochSecond();
        // Every accepted rating rewrites the entire file.
        this.save(server);
    }

    private Path getPath(MinecraftServer server) {
        return server.getFile(DATA_DIR).resolve(FILE_NAME);
    }

    private static String getTrimmed(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString().trim() : "";
    }

    private static String makeKey(String mapName, String gameMode) {
        // For example, map "Dust" in mode "CTF" gives the key "ctf|dust".
        return gameMode.trim().toLowerCase(Locale.ROOT) + "|" + mapName.trim().toLowerCase(Locale.ROOT);
    }

    private static UUID parseUuid(String value) {
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Infinity and NaN map to 0. For example, 7.5 becomes 5 and -1 becomes 0.
     */
    private static float clampRating(float rating) {
        if (!Float.isFinite(rating)) {
            return 0.0F;
        }
        return Math.max(0.0F, Math.min(5.0F, rating));
    }

    /**
     * A mutable holder shared between threads: ratingsByPlayer is a concurrent map, and
     * lastUpdatedEpochSecond is volatile so that readers see the latest write.
     */
    private static final class MapRatingData {
        private final String mapName;
        private final String gameMode;
        private final ConcurrentMap<UUID, Float> ratingsByPlayer = new ConcurrentHashMap<>();
        private volatile long lastUpdatedEpochSecond;

        private MapRatingData(String mapName, String gameMode) {
            this.mapName = mapName;
            this.gameMode = gameMode;
        }

        /**
         * Sums in double and then narrows to float; for example, ratings 4.0 and 5.0 average to
         * 4.5.
         */
        private float averageRating() {
            if (this.ratingsByPlayer.isEmpty()) {
                return 0.0F;
            }

            double total = 0.0D;
            for (float rating : this.ratingsByPlayer.values()) {
                total += rating;
            }

            return (float) (total / this.ratingsByPlayer.size());
        }
    }
}
