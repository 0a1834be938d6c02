/*
 * Keeps, per player UUID, which kill-card frames that player owns and which one is selected. The
 * data lives in a singleton in-memory map and is persisted as pretty-printed JSON in the server's
 * mercfrontcore directory. load replaces the map from disk and save writes the whole map back.
 * setEquippedFrame and grantPlayerFrame change memory only, so a later save is needed for their
 * changes to reach the file. Frame ids are trimmed, and a blank or any-case "default" selection
 * collapses to DEFAULT_FRAME. toPacket turns one player's state into a packet whose frame list
 * starts with the default frame.
 */
package dev.quadelix.mercfrontcore.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.quadelix.mercfrontcore.MercFrontCore;
import dev.quadelix.mercfrontcore.net.packet.PlayerKillCardFrameStatePacket;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

public final class KillCardFrameStore {
    private static final KillCardFrameStore INSTANCE = new KillCardFrameStore();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final String DATA_DIR = "mercfrontcore";
    private static final String FILE_NAME = "kill_card_frames.json";
    public static final String DEFAULT_FRAME = "default";

    /**
     * Entries are immutable records that get replaced whole on each change. A player with no entry
     * is reported by getOwnedFrames as owning only the default frame, but that fallback is never
     * stored here.
     */
    private final Map<UUID, OwnedKillCardFrames> ownedFrames = new ConcurrentHashMap<>();

    private KillCardFrameStore() {
    }

    public static KillCardFrameStore getInstance() {
        return INSTANCE;
    }

    public Path getPath(MinecraftServer server) {
        return server.getFile(DATA_DIR).resolve(FILE_NAME);
    }

    /**
     * Returns the total count of owned frames across all players, not the player count; for
     * example, two players owning 2 and 3 frames give 5. The map is cleared first, so a missing
     * file or a failed read leaves it empty and returns 0.
     */
    public int load(MinecraftServer server) {
        Path path = this.getPath(server);
        this.ownedFrames.clear();
        if (Files.notExists(path)) {
            return 0;
        }

        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // Player entries live either under "players" or directly in the root object.
            JsonObject players = root.has("players") && root.get("players").isJsonObject()
                    ? root.getAsJsonObject("players")
                    : root;

            int loaded = 0;
            for (Map.Entry<String, JsonElement> entry : players.entrySet()) {
                // A key that is not a UUID throws IllegalArgumentException, and only that player
                // entry is skipped.
                try {
                    UUID uuid = UUID.fromString(entry.getKey());
                    OwnedKillCardFrames owned = parseOwnedFrames(entry.getValue());
                    // Entries that yield no owned frames are dropped instead of being stored
                    // empty.
                    if (owned == null || owned.ownedFrames().isEmpty()) {
                        continue;
                    }

                    this.ownedFrames.put(uuid, owned);
                    loaded += owned.ownedFrames().size();
                } catch (IllegalArgumentException ignored) {
                }
            }
            return loaded;
        } catch (Exception e) {
            MercFrontCore.LOGGER.error("Failed to load kill-card frames from {}", path, e);
            return 0;
        }
    }

    /**
     * Writes each player as {"selected", "owned"} under a "players" object, which is the shape
     * parseOwnedFrames reads back. The parent directory is created first so the first save
     * succeeds. Returns false after logging an IOException.
     */
    public boolean save(MinecraftServer server) {
        Path path = this.getPath(server);
        try {
            Files.createDirectories(path.getParent());
            JsonObject root = new JsonObject();
            JsonObject players = new JsonObject();

            this.ownedFrames.forEach((uuid, owned) -> {
                JsonObject player = new JsonObject();
                player.addProperty("selected", owned.selectedFrame());
                JsonArray ownedArray = new JsonArray();
                owned.ownedFrames().forEach(ownedArray::add);
                player.add("owned", ownedArray);
                players.add(uuid.toString(), player);
            });
            root.add("players", players);

            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(root, writer);
            }
            return true;
        } catch (IOException e) {
            MercFrontCore.LOGGER.error("Failed to save kill-card frames to {}", path, e);
            return false;
        }
    }

    /**
     * Returns an empty string both for unknown players and for a default selection, so callers see
     * "" whenever no custom frame applies.
     */
    public String getEquippedFrame(UUID playerUuid) {
        OwnedKillCardFrames owned = this.ownedFrames.get(playerUuid);
        if (owned == null) {
            return "";
        }

        String selected = normalizeSelectedFrame(owned.selectedFrame());
        return DEFAULT_FRAME.equalsIgnoreCase(selected) ? "" : selected;
    }

    /**
     * Silently ignores players with no entry and frames they don't own. "default" is accepted in
     * any case, but other frames must match an owned id exactly after trimming.
     */
    public void setEquippedFrame(UUID playerUuid, String frameId) {
        OwnedKillCardFrames current = this.ownedFrames.get(playerUuid);
        if (current == null) {
            return;
        }

        String normalized = normalizeSelectedFrame(frameId);
        if (!DEFAULT_FRAME.equalsIgnoreCase(normalized) && !current.ownedFrames().contains(normalized)) {
            return;
        }

        this.ownedFrames.put(playerUuid, new OwnedKillCardFrames(normalized, current.ownedFrames()));
    }

    /**
     * Adds the trimmed id to the owned list, keeping insertion order and dropping duplicates, and
     * also makes it the selection. Creates the entry if absent. For example, granting " gold " to
     * a player owning [silver] gives owned [silver, gold] with "gold" selected. The returned
     * selection is "default" when the id is blank or "default".
     */
    public String grantPlayerFrame(UUID playerUuid, String frameId) {
        OwnedKillCardFrames updated = this.ownedFrames.compute(playerUuid, (ignored, current) -> {
            LinkedHashSet<String> owned = new LinkedHashSet<>();
            if (current != null) {
                owned.addAll(current.ownedFrames());
            }
            owned.add(normalize(frameId));
            return new OwnedKillCardFrames(normalizeSelectedFrame(frameId), List.copyOf(owned));
        });

        return updated == null ? DEFAULT_FRAME : updated.selectedFrame();
    }

    /**
     * Returns an immutable snapshot, so later changes to the store don't show through it.
     */
    public Map<UUID, OwnedKillCardFrames> getOwnedFrames() {
        return Map.copyOf(this.ownedFrames);
    }

    public OwnedKillCardFrames getOwnedFrames(UUID playerUuid) {
        return this.ownedFrames.getOrDefault(
                playerUuid,
                new OwnedKillCardFrames(DEFAULT_FRAME, List.of(DEFAULT_FRAME))
        );
    }

    /**
     * Puts the default frame first and then the owned frames in stored order, with exact
     * duplicates collapsed. For example, owned [gold, default] becomes [default, gold].
     */
    public PlayerKillCardFrameStatePacket toPacket(UUID playerUuid) {
        OwnedKillCardFrames owned = this.getOwnedFrames(playerUuid);
        LinkedHashSet<String> out = new LinkedHashSet<>();
        out.add(DEFAULT_FRAME);
        out.addAll(owned.ownedFrames());
        return new PlayerKillCardFrameStatePacket(normalizeSelectedFrame(owned.selectedFrame()), List.copyOf(out));
    }

    /**
     * Accepts either a bare string, which becomes the single owned and selected frame, or an
     * object with an "owned" array and a "selected" value. Returns null when nothing usable
     * remains.
     */
    private static OwnedKillCardFrames parseOwnedFrames(JsonElement element) {
        if (element == null) {
            return null;
        }
        // For example, the string "gold" gives selected "gold" and owned [gold].
        if (element.isJsonPrimitive()) {
            String frame = normalize(element.getAsString());
            return frame.isBlank() ? null : new OwnedKillCardFrames(frame, List.of(frame));
        }
        if (!element.isJsonObject()) {
            return null;
        }

        JsonObject object = element.getAsJsonObject();
        LinkedHashSet<String> owned = new LinkedHashSet<>();
        if (object.has("owned") && object.get("owned").isJsonArray()) {
            for (JsonElement ownedElement : object.getAsJsonArray("owned")) {
                // Non-primitive array items are skipped, and blank ids are dropped after trimming.
                if (!ownedElement.isJsonPrimitive()) {
                    continue;
                }
                String frameId = normalize(ownedElement.getAsString());
                if (!frameId.isBlank()) {
                    owned.add(frameId);
                }
            }
        }

        String selected = object.has("selected") && object.get("selected").isJsonPrimitive()
                ? normalizeSelectedFrame(object.get("selected").getAsString())
                : DEFAULT_FRAME;

        // A non-default selection is always added to the owned set, so a loaded selection never
        // points outside the owned list. For example, {"selected":"gold"} with no "owned" array
        // gives owned [gold].
        if (owned.isEmpty() && !DEFAULT_FRAME.equalsIgnoreCase(selected)) {
            owned.add(selected);
        }
        if (!DEFAULT_FRAME.equalsIgnoreCase(selected) && !owned.contains(selected)) {
            owned.add(selected);
        }

        // An object holding only a default selection and no owned frames yields null, so load
        // skips that player.
        if (owned.isEmpty()) {
            return null;
        }
        return new OwnedKillCardFrames(selected, new ArrayList<>(owned));
    }

    private static String normalize(String frameId) {
        return frameId == null ? "" : frameId.trim();
    }

    /**
     * For example, " DEFAULT " and "" both become "default", while " gold " becomes "gold".
     */
    private static String normalizeSelectedFrame(String frameId) {
        String normalized = normalize(frameId);
        if (normalized.isBlank() || DEFAULT_FRAME.equalsIgnoreCase(normalized)) {
            return DEFAULT_FRAME;
        }
        return normalized;
    }

    /**
     * ownedFrames keeps the insertion order in which frames were granted or read.
     */
    public record OwnedKillCardFrames(String selectedFrame, List<String> ownedFrames) {
    }
}
