/*
 * Runs code-keyed giveaways in two modes. In claim-code mode each player may claim once until
 * maxClaims is used up. In timed mode players join as entrants until endAt, and a caller later
 * passes the chosen winners to finishTimed. The two create methods add entries under fresh random
 * codes, and the synchronized methods replace an entry under its code. listActive and
 * getTimedGiveawaysReadyToFinish return sorted lists built from the map at call time. load
 * replaces the whole map from giveaways.json and save writes it back, so changes made between
 * those calls live only in memory.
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
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.server.MinecraftServer;

/**
 * Holds every giveaway in memory, keyed by its code, and mirrors the map to a JSON file only when
 * save is called. Entries are immutable records, so each update reads an entry and puts a
 * replacement under the same code. The updating methods are synchronized, so that read and put
 * is a single step even when several threads update the same code.
 */
public final class GiveawayStore {
    private static final GiveawayStore INSTANCE = new GiveawayStore();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String DATA_DIR = "mercfrontcore";
    private static final String FILE_NAME = "giveaways.json";
    /**
     * Holds 32 symbols, so eight random picks give 32^8, about 1.1 trillion, possible codes.
     */
    private static final String CODE_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final SecureRandom random = new SecureRandom();
    /**
     * Keys are codes as generated by nextCode or as trimmed from the file, and get looks them up
     * in upper case.
     */
    private final ConcurrentMap<String, GiveawayEntry> giveawaysByCode = new ConcurrentHashMap<>();

    private GiveawayStore() {
    }

    public static GiveawayStore getInstance() {
        return INSTANCE;
    }

    /**
     * Clears the map before reading, so a missing file leaves no giveaways at all. If parsing
     * fails partway, the entries put before the failure stay and the rest are lost, with the error
     * only logged.
     */
    public void load(MinecraftServer server) {
        giveawaysByCode.clear();
        Path path = getPath(server);
        if (Files.notExists(path)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // A root without a "giveaways" array is read as an empty list rather than treated as
            // an error.
            JsonArray giveaways = root.has("giveaways") ? root.getAsJsonArray("giveaways") : new JsonArray();
            for (JsonElement element : giveaways) {
                if (!element.isJsonObject()) {
                    continue;
                }

                JsonObject object = element.getAsJsonObject();
                String code = getString(object, "code");
                RewardKind kind = RewardKind.fromId(getString(object, "kind"));
                // A blank or absent mode reads as CLAIM_CODE, while an unknown mode reads as null
                // and the entry is skipped below.
                GiveawayMode mode = GiveawayMode.fromId(getString(object, "mode"));
                String gunId = getString(object, "gunId");
                String rewardValue = getString(object, "rewardValue");
                // Clamped to at least 1, so a stored 0 or negative value, or a missing field,
                // becomes 1.
                int maxClaims = Math.max(1, object.has("maxClaims") ? object.get("maxClaims").getAsInt() : 1);
                String createdBy = getString(object, "createdBy");
                // A missing createdAt or endAt becomes 0. For endAt, 0 means no end time in the
                // timed checks below.
                long createdAt = object.has("createdAt") ? object.get("createdAt").getAsLong() : 0L;
                long endAt = object.has("endAt") ? object.get("endAt").getAsLong() : 0L;
                String guildId = getString(object, "guildId");
                String channelId = getString(object, "channelId");
                String messageId = getString(object, "messageId");
                boolean closed = object.has("closed") && object.get("closed").getAsBoolean();

                // Any entry without a code, a known kind, a known mode, a gun id or a reward value
                // is dropped silently.
                if (code.isBlank() || kind == null || mode == null || gunId.isBlank() || rewardValue.isBlank()) {
                    continue;
                }

                Set<UUID> claimedBy = readUuidSet(object, "claimedBy");
                Set<UUID> entrants = readUuidSet(object, "entrants");

                giveawaysByCode.put(code, new GiveawayEntry(
                    code,
                    kind,
                    mode,
                    gunId,
                    rewardValue,
                    maxClaims,
                    createdBy,
                    createdAt,
                    endAt,
                    guildId,
                    channelId,
                    messageId,
                    claimedBy,
                    entrants,
                    closed
                ));
            }
        } catch (Exception e) {
            MercFrontCore.LOGGER.error("Failed to load giveaways from {}", path, e);
        }
    }

    /**
     * Writes the whole file in one pass. Only IOException is caught and logged, so the caller gets
     * no signal that the write failed.
     */
    public void save(MinecraftServer server) {
        Path path = getPath(server);
        try {
            Files.createDirectories(path.getParent());
            JsonObject root = new JsonObject();
            JsonArray giveaways = new JsonArray();
            List<GiveawayEntry> snapshot = new ArrayList<>(giveawaysByCode.values());
            // Sorting by code, ignoring case, keeps the file order stable between saves whatever
            // order the map iterates in.
            snapshot.sort((a, b) -> a.code().compareToIgnoreCase(b.code()));
            for (GiveawayEntry entry : snapshot) {
                JsonObject object = new JsonObject();
                object.addProperty("code", entry.code());
                object.addProperty("kind", entry.kind().id);
                object.addProperty("mode", entry.mode().id);
                object.addProperty("gunId", entry.gunId());
                object.addProperty("rewardValue", entry.rewardValue());
                object.addProperty("maxClaims", entry.maxClaims());
                object.addProperty("createdBy", entry.createdBy());
                object.addProperty("createdAt", entry.createdAt());
                object.addProperty("endAt", entry.endAt());
                object.addProperty("guildId", entry.guildId());
                object.addProperty("channelId", entry.channelId());
                object.addProperty("messageId", entry.messageId());
                object.addProperty("closed", entry.closed());

                object.add("claimedBy", writeUuidSet(entry.claimedBy()));
                object.add("entrants", writeUuidSet(entry.entrants()));

                giveaways.add(object);
            }

            root.add("giveaways", giveaways);
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException e) {
            MercFrontCore.LOGGER.error("Failed to save giveaways to {}", path, e);
        }
    }

    /**
     * Creates a CLAIM_CODE giveaway with no end time and no message binding. A maxClaims below 1
     * becomes 1, and a null creator becomes "".
     */
    public GiveawayEntry createInstant(RewardKind kind, String gunId, String rewardValue, int maxClaims, String createdBy) {
        GiveawayEntry entry = new GiveawayEntry(
            nextCode(),
            kind,
            GiveawayMode.CLAIM_CODE,
            gunId,
            rewardValue,
            Math.max(1, maxClaims),
            createdBy == null ? "" : createdBy.trim(),
            Instant.now().toEpochMilli(),
            0L,
            "",
            "",
            "",
            new LinkedHashSet<>(),
            new LinkedHashSet<>(),
            false
        );

        giveawaysByCode.put(entry.code(), entry);
        return entry;
    }

    /**
     * Creates a TIMED giveaway. winnerCount is kept in maxClaims and clamped to at least 1, and
     * endAt is stored as given, so passing 0 leaves it with no end time.
     */
    public GiveawayEntry createTimed(RewardKind kind, String gunId, String rewardValue, int winnerCount, long endAt, String createdBy) {
        GiveawayEntry entry = new GiveawayEntry(
            nextCode(),
            kind,
            GiveawayMode.TIMED,
            gunId,
            rewardValue,
            Math.max(1, winnerCount),
            createdBy == null ? "" : createdBy.trim(),
            Instant.now().toEpochMilli(),
            endAt,
            "",
            "",
            "",
            new LinkedHashSet<>(),
            new LinkedHashSet<>(),
            false
        );

        giveawaysByCode.put(entry.code(), entry);
        return entry;
    }

    /**
     * Normalises input before the lookup, so " abcd2345 " finds the entry stored as "ABCD2345". A
     * null or blank code returns null without touching the map.
     */
    public GiveawayEntry get(String code) {
        if (code == null || code.isBlank()) {
            return null;
        }
        return giveawaysByCode.get(code.trim().toUpperCase(Locale.ROOT));
    }

    /**
     * Returns false both for an unknown code and for one that is already closed, so callers cannot
     * tell those cases apart.
     */
    public synchronized boolean close(String code) {
        GiveawayEntry current = get(code);
        if (current == null || current.closed()) {
            return false;
        }

        GiveawayEntry updated = current.withClosed(true);
        giveawaysByCode.put(updated.code(), updated);
        return true;
    }

    /**
     * Leaves out closed giveaways and claim-code giveaways with no claims left. A timed giveaway
     * whose endAt has passed but which is not yet closed is still listed. Newest first by
     * createdAt.
     */
    public List<GiveawayEntry> listActive() {
        List<GiveawayEntry> active = new ArrayList<>();
        for (GiveawayEntry entry : giveawaysByCode.values()) {
            if (entry.closed()) {
                continue;
            }

            if (entry.mode() == GiveawayMode.CLAIM_CODE && entry.remainingClaims() <= 0) {
                continue;
            }

            active.add(entry);
        }

        active.sort((a, b) -> Long.compare(b.createdAt(), a.createdAt()));
        return active;
    }

    /**
     * Picks open TIMED giveaways whose end time has arrived. With endAt 1000, a call with now 1000
     * includes it and a call with now 999 does not. Entries with endAt 0 are never picked. The
     * earliest end comes first.
     */
    public List<GiveawayEntry> getTimedGiveawaysReadyToFinish(long now) {
        List<GiveawayEntry> ready = new ArrayList<>();
        for (GiveawayEntry entry : giveawaysByCode.values()) {
            if (entry.mode() != GiveawayMode.TIMED || entry.closed() || entry.endAt() <= 0L || entry.endAt() > now) {
                continue;
            }

            ready.add(entry);
        }

        ready.sort((a, b) -> Long.compare(a.endAt(), b.endAt()));
        return ready;
    }

    /**
     * The checks run in a fixed order: invalid, closed, already claimed, exhausted. A player who
     * claimed the last slot gets ALREADY_CLAIMED on a retry, not EXHAUSTED. Example: with
     * maxClaims 3 and two claimants, a new player succeeds and remainingClaims drops to 0.
     */
    public synchronized ClaimResult claim(String code, UUID minecraftUuid) {
        if (minecraftUuid == null) {
            return ClaimResult.invalid();
        }

        GiveawayEntry current = get(code);
        if (current == null || current.mode() != GiveawayMode.CLAIM_CODE) {
            return ClaimResult.invalid();
        }

        if (current.closed()) {
            return ClaimResult.closed();
        }

        if (current.claimedBy().contains(minecraftUuid)) {
            return ClaimResult.alreadyClaimed();
        }

        if (current.remainingClaims() <= 0) {
            return ClaimResult.exhausted();
        }

        // Builds a new set instead of changing the entry's own set, so earlier references to the
        // entry keep their old claim list.
        LinkedHashSet<UUID> updatedClaimed = new LinkedHashSet<>(current.claimedBy());
        updatedClaimed.add(minecraftUuid);

        GiveawayEntry updated = current.withClaimedBy(updatedClaimed);
        giveawaysByCode.put(updated.code(), updated);
        return ClaimResult.success(updated);
    }

    /**
     * Only SUCCESS and ALREADY_JOINED return the entry. A passed end time is reported as CLOSED
     * even when the closed flag is still false.
     */
    public synchronized TimedJoinResult joinTimed(String code, UUID minecraftUuid) {
        if (minecraftUuid == null) {
            return TimedJoinResult.invalid();
        }

        GiveawayEntry current = get(code);
        if (current == null || current.mode() != GiveawayMode.TIMED) {
            return TimedJoinResult.invalid();
        }

        if (current.closed()) {
            return TimedJoinResult.closed();
        }

        if (current.endAt() > 0L && current.endAt() <= System.currentTimeMillis()) {
            return TimedJoinResult.closed();
        }

        if (current.entrants().contains(minecraftUuid)) {
            return TimedJoinResult.alreadyJoined(current);
        }

        LinkedHashSet<UUID> updatedEntrants = new LinkedHashSet<>(current.entrants());
        updatedEntrants.add(minecraftUuid);
        GiveawayEntry updated = current.withEntrants(updatedEntrants);
        giveawaysByCode.put(updated.code(), updated);
        return TimedJoinResult.success(updated);
    }

    /**
     * Stores the three ids exactly as passed, without trimming, and works in any mode or closed
     * state. Returns null only when the code is unknown.
     */
    public synchronized GiveawayEntry bindDiscordMessage(String code, String guildId, String channelId, String messageId) {
        GiveawayEntry current = get(code);
        if (current == null) {
            return null;
        }

        GiveawayEntry updated = current.withDiscordMessage(guildId, channelId, messageId);
        giveawaysByCode.put(updated.code(), updated);
        return updated;
    }

    /**
     * Records the winners as claimedBy and closes the giveaway in one replacement. The closed flag
     * is not checked, so calling it again overwrites the earlier winners.
     */
    public synchronized GiveawayEntry finishTimed(String code, Set<UUID> winners) {
        GiveawayEntry current = get(code);
        if (current == null || current.mode() != GiveawayMode.TIMED) {
            return null;
        }

        GiveawayEntry updated = current
            .withClaimedBy(new LinkedHashSet<>(winners))
            .withClosed(true);
        giveawaysByCode.put(updated.code(), updated);
        return updated;
    }

    /**
     * Draws eight symbols and retries while the code is already a key, with no limit on retries.
     */
    private String nextCode() {
        while (true) {
            StringBuilder builder = new StringBuilder(8);
            for (int i = 0; i < 8; i++) {
                builder.append(CODE_ALPHABET.charAt(random.nextInt(CODE_ALPHABET.length())));
            }
            String code = builder.toString();
            if (!giveawaysByCode.containsKey(code)) {
                return code;
            }
        }
    }

    private Path getPath(MinecraftServer server) {
        return server.getFile(DATA_DIR).resolve(FILE_NAME);
    }

    private static String getString(JsonObject object, String key) {
        // Absent keys and non-primitive values such as arrays or objects read as "", and the
        // values that remain are trimmed.
        return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString().trim() : "";
    }

    /**
     * Returns an empty set when the key is missing or not an array, and skips elements that are
     * not primitives or do not parse as UUIDs.
     */
    private static Set<UUID> readUuidSet(JsonObject object, String key) {
        Set<UUID> out = new LinkedHashSet<>();
        if (!object.has(key) || !object.get(key).isJsonArray()) {
            return out;
        }

        for (JsonElement element : object.getAsJsonArray(key)) {
            if (!element.isJsonPrimitive()) {
                continue;
            }
            try {
                out.add(UUID.fromString(element.getAsString()));
            } catch (Exception ignored) {
            }
        }

        return out;
    }

    private static JsonArray writeUuidSet(Set<UUID> values) {
        JsonArray array = new JsonArray();
        // UUIDs are sorted as strings, so the output order does not depend on the set's iteration
        // order.
        values.stream().map(UUID::toString).sorted().forEach(array::add);
        return array;
    }

    public enum RewardKind {
        SKIN("skin"),
        PATTERN("pattern");

        private final String id;

        RewardKind(String id) {
            this.id = id;
        }

        /**
         * Matches ids ignoring case and surrounding spaces. Blank or unknown input returns null.
         */
        public static RewardKind fromId(String raw) {
            if (raw == null || raw.isBlank()) {
                return null;
            }

            for (RewardKind kind : values()) {
                if (kind.id.equalsIgnoreCase(raw.trim())) {
                    return kind;
                }
            }

            return null;
        }
    }

    public enum GiveawayMode {
        CLAIM_CODE("claim_code"),
        TIMED("timed");

        private final String id;

        GiveawayMode(String id) {
            this.id = id;
        }

        /**
         * Blank input defaults to CLAIM_CODE, but unknown non-blank input returns null.
         */
        public static GiveawayMode fromId(String raw) {
            if (raw == null || raw.isBlank()) {
                return CLAIM_CODE;
            }

            for (GiveawayMode mode : values()) {
                if (mode.id.equalsIgnoreCase(raw.trim())) {
                    return mode;
                }
            }

            return null;
        }
    }

    /**
     * Immutable value replaced whole on each change. For TIMED entries, maxClaims is the winner
     * count and claimedBy holds the winners after finishTimed.
     */
    public record GiveawayEntry(
        String code,
        RewardKind kind,
        GiveawayMode mode,
        String gunId,
        String rewardValue,
        int maxClaims,
        String createdBy,
        long createdAt,
        long endAt,
        String guildId,
        String channelId,
        String messageId,
        Set<UUID> claimedBy,
        Set<UUID> entrants,
        boolean closed
    ) {
        public int remainingClaims() {
            // Clamped at 0, so maxClaims 2 with three claimants gives 0 rather than -1.
            return Math.max(0, maxClaims - claimedBy.size());
        }

        public GiveawayEntry withClaimedBy(Set<UUID> updatedClaimedBy) {
            return new GiveawayEntry(
                code,
                kind,
                mode,
                gunId,
                rewardValue,
                maxClaims,
                createdBy,
                createdAt,
                endAt,
                guildId,
                channelId,
                messageId,
                Set.copyOf(updatedClaimedBy),
                entrants,
                closed
            );
        }

        public GiveawayEntry withEntrants(Set<UUID> updatedEntrants) {
            return new GiveawayEntry(
                code,
                kind,
                mode,
                gunId,
                rewardValue,
                maxClaims,
                createdBy,
                createdAt,
                endAt,
                guildId,
                channelId,
                messageId,
                claimedBy,
                Set.copyOf(updatedEntrants),
                closed
            );
        }

        public GiveawayEntry withDiscordMessage(String nextGuildId, String nextChannelId, String nextMessageId) {
            return new GiveawayEntry(
                code,
                kind,
                mode,
                gunId,
                rewardValue,
                maxClaims,
                createdBy,
                createdAt,
                endAt,
                nextGuildId,
                nextChannelId,
                nextMessageId,
                claimedBy,
                entrants,
                closed
            );
        }

        public GiveawayEntry withClosed(boolean nextClosed) {
            return new GiveawayEntry(
                code,
                kind,
                mode,
                gunId,
                rewardValue,
                maxClaims,
                createdBy,
                createdAt,
                endAt,
                guildId,
                channelId,
                messageId,
                claimedBy,
                entrants,
                nextClosed
            );
        }
    }

    /**
     * entry is non-null only for SUCCESS.
     */
    public record ClaimResult(Status status, GiveawayEntry entry) {
        public static ClaimResult success(GiveawayEntry entry) {
            return new ClaimResult(Status.SUCCESS, entry);
        }

        public static ClaimResult invalid() {
            return new ClaimResult(Status.INVALID, null);
        }

        public static ClaimResult alreadyClaimed() {
            return new ClaimResult(Status.ALREADY_CLAIMED, null);
        }

        public static ClaimResult exhausted() {
            return new ClaimResult(Status.EXHAUSTED, null);
        }

        public static ClaimResult closed() {
            return new ClaimResult(Status.CLOSED, null);
        }
    }

    public enum Status {
        SUCCESS,
        INVALID,
        ALREADY_CLAIMED,
        EXHAUSTED,
        CLOSED,
    }

    /**
     * entry is set for SUCCESS and ALREADY_JOINED and null otherwise.
     */
    public record TimedJoinResult(TimedStatus status, GiveawayEntry entry) {
        public static TimedJoinResult success(GiveawayEntry entry) {
            return new TimedJoinResult(TimedStatus.SUCCESS, entry);
        }

        public static TimedJoinResult invalid() {
            return new TimedJoinResult(TimedStatus.INVALID, null);
        }

        public static TimedJoinResult alreadyJoined(GiveawayEntry entry) {
            return new TimedJoinResult(TimedStatus.ALREADY_JOINED, entry);
        }

        public static TimedJoinResult closed() {
            return new TimedJoinResult(TimedStatus.CLOSED, null);
        }
    }

    public enum TimedStatus {
        SUCCESS,
        INVALID,
        ALREADY_JOINED,
        CLOSED,
    }
}
