package dev.quadelix.mercfrontcore.data;

import com.boehmod.blockfront.a;
import com.boehmod.blockfront.hM;
import com.boehmod.blockfront.ip;
import com.boehmod.blockfront.uH;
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
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Singleton store of the XP and name the server last saw for each player, so that players who
 * are offline can still be shown with them. It lives only in memory until save writes the JSON
 * file.
 */
public final class PlayerXpStore {
    private static final PlayerXpStore INSTANCE = new PlayerXpStore();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String DATA_DIR = "mercfrontcore";
    private static final String FILE_NAME = "player_xp.json";

    private final Map<UUID, PlayerXpData> players = new ConcurrentHashMap<>();

    private PlayerXpStore() {
    }

    public static PlayerXpStore getInstance() {
        return INSTANCE;
    }

    public Path getPath(MinecraftServer server) {
        return server.getFile(DATA_DIR).resolve(FILE_NAME);
    }

    /**
     * Returns the number of players loaded. A missing file empties the store and returns 0.
     */
    public int load(MinecraftServer server) {
        Path path = this.getPath(server);
        if (Files.notExists(path)) {
            this.players.clear();
            return 0;
        }

        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // Cleared only after the file parses as a JSON object, so a parse failure keeps the
            // previous contents.
            this.players.clear();

            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                // A bad UUID key or a value that is not an object skips only that entry.
                UUID uuid;
                try {
                    uuid = UUID.fromString(entry.getKey());
                } catch (IllegalArgumentException ignored) {
                    continue;
                }
                if (!entry.getValue().isJsonObject()) {
                    continue;
                }

                JsonObject playerObject = entry.getValue().getAsJsonObject();
                int exp = playerObject.has("exp") && playerObject.get("exp").isJsonPrimitive()
                        ? Math.max(0, playerObject.get("exp").getAsInt()) : 0;
                String username = playerObject.has("username") && playerObject.get("username").isJsonPrimitive()
                        ? playerObject.get("username").getAsString() : "";
                Map<String, Integer> spanStarts = new HashMap<>();
                if (playerObject.has("spanStarts") && playerObject.get("spanStarts").isJsonObject()) {
                    playerObject.getAsJsonObject("spanStarts").entrySet().forEach(start -> spanStarts.put(start.getKey(), start.getValue().getAsInt()));
                }
                this.players.put(uuid, new PlayerXpData(exp, username, spanStarts));
            }

            return this.players.size();
        } catch (Exception e) {
            MercFrontCore.LOGGER.error("Failed to load player XP from {}", path, e);
            return 0;
        }
    }

    /**
     * Overwrites the file in place. Only IOException is caught; it is logged and reported as
     * false.
     */
    public boolean save(MinecraftServer server) {
        Path path = this.getPath(server);
        try {
            Files.createDirectories(path.getParent());

            JsonObject root = new JsonObject();
            this.players.forEach((uuid, data) -> {
                JsonObject playerObject = new JsonObject();
                playerObject.addProperty("exp", data.exp());
                playerObject.addProperty("username", data.username());
                JsonObject spanStarts = new JsonObject();
                data.spanStarts().forEach(spanStarts::addProperty);
                playerObject.add("spanStarts", spanStarts);
                root.add(uuid.toString(), playerObject);
            });

            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(root, writer);
            }

            return true;
        } catch (IOException e) {
            MercFrontCore.LOGGER.error("Failed to save player XP to {}", path, e);
            return false;
        }
    }

    /**
     * Keeps the player's name and the XP of their profile in the game-mode mod. When the profile
     * is unavailable, the name is still updated and the XP last seen is kept (0 for a new player).
     */
    public void record(ServerPlayer player) {
        PlayerXpData previous = this.players.get(player.getUUID());
        int exp = previous == null ? 0 : previous.exp();

        a blockFront = a.a();
        ip<?, ?, ?> manager = blockFront == null ? null : blockFront.a();
        if (manager != null && manager.a() instanceof uH dataHandler) {
            hM profile = dataHandler.a(player);
            if (profile != null) {
                exp = Math.max(0, profile.getExp());
            }
        }

        // The XP at the first sight of the player in each leaderboard span, so a span's board can
        // rank the XP gained since; starts of past spans are dropped.
        Map<String, Integer> spanStarts = new HashMap<>();
        for (LeaderboardPeriod period : LeaderboardPeriod.values()) {
            String spanKey = period.spanKey(LocalDate.now());
            if (spanKey != null) {
                spanStarts.put(spanKey, previous == null ? exp : previous.spanStarts().getOrDefault(spanKey, previous.exp()));
            }
        }
        this.players.put(player.getUUID(), new PlayerXpData(exp, player.getScoreboardName(), spanStarts));
    }

    /**
     * A snapshot of every player recorded so far, offline ones included, in no particular order.
     * The records are those loaded for the running server, so the server itself is not read.
     */
    public List<StoredPlayerXp> readAllPlayers(MinecraftServer server) {
        List<StoredPlayerXp> out = new ArrayList<>();
        this.players.forEach((uuid, data) -> out.add(new StoredPlayerXp(uuid, data)));
        return out;
    }

    public record PlayerXpData(int exp, String username, Map<String, Integer> spanStarts) {
    }

    public record StoredPlayerXp(UUID uuid, PlayerXpData data) {
    }
}
