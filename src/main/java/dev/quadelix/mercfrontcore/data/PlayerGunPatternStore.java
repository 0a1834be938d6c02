/*
 * Keeps, for each player UUID and gun item id, the gun patterns the player owns (each with an
 * optional mint value) and the one selected, all in a single shared in-memory map that is mirrored
 * to a JSON file. load replaces the map from that file, and save writes the whole map back, so
 * grants, selections and revokes persist only after a save. The mutators swap in whole new
 * OwnedGunPatterns records rather than editing existing ones. applyToPlayer and reconcilePlayerGun
 * copy the stored selection onto matching stacks in a player's inventory. toPacket turns one
 * player's state into a sync packet that lists "default" first.
 */
package dev.quadelix.mercfrontcore.data;

import com.boehmod.blockfront.tQ;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.quadelix.mercfrontcore.MercFrontCore;
import dev.quadelix.mercfrontcore.net.packet.PlayerGunPatternStatePacket;
import dev.quadelix.mercfrontcore.setup.GunPatternIndex;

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

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class PlayerGunPatternStore {
    /**
     * Single instance, so every caller shares the same map.
     */
    private static final PlayerGunPatternStore INSTANCE = new PlayerGunPatternStore();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    public static final String DEFAULT_PATTERN = "default";
    /**
     * Sentinel for "no mint"; normalizeMint and toComponentMint map any negative input to it.
     */
    public static final double NO_MINT = -1.0D;
    private static final String DATA_DIR = "mercfrontcore";
    private static final String FILE_NAME = "player_gun_patterns.json";

    /**
     * Outer key is the player, inner key the gun item's registry id string, matched against
     * ResourceLocation.toString() in applyToStack. Revoke removes a player's inner map once it
     * becomes empty.
     */
    private final Map<UUID, Map<String, OwnedGunPatterns>> playerGunPatterns = new ConcurrentHashMap<>();

    private PlayerGunPatternStore() {
    }

    public static PlayerGunPatternStore getInstance() {
        return INSTANCE;
    }

    public Path getPath(MinecraftServer server) {
        return server.getFile(DATA_DIR).resolve(FILE_NAME);
    }

    /**
     * Returns the total number of owned patterns loaded, e.g. 5 for one player whose two guns own
     * 2 and 3. A missing file clears the map and returns 0. The file is parsed before the clear,
     * so an unreadable file or a non-object root leaves the current map untouched and returns 0.
     */
    public int load(MinecraftServer server) {
        Path path = this.getPath(server);
        if (Files.notExists(path)) {
            this.playerGunPatterns.clear();
            return 0;
        }

        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            this.playerGunPatterns.clear();
            int count = 0;

            for (Map.Entry<String, JsonElement> playerEntry : root.entrySet()) {
                UUID uuid;
                try {
                    uuid = UUID.fromString(playerEntry.getKey());
                } catch (IllegalArgumentException ignored) {
                    // Keys that are not UUIDs are skipped rather than failing the whole load.
                    continue;
                }

                if (!playerEntry.getValue().isJsonObject()) {
                    continue;
                }

                Map<String, OwnedGunPatterns> patternsByGun = new ConcurrentHashMap<>();
                JsonObject playerObject = playerEntry.getValue().getAsJsonObject();
                for (Map.Entry<String, JsonElement> gunEntry : playerObject.entrySet()) {
                    OwnedGunPatterns owned = parseOwnedGunPatterns(gunEntry.getValue());
                    // Guns with nothing owned are dropped and do not add to the count.
                    if (owned == null || owned.ownedPatterns().isEmpty()) {
                        continue;
                    }
                    patternsByGun.put(gunEntry.getKey(), owned);
                    count += owned.ownedPatterns().size();
                }

                // Players with no surviving guns get no entry at all, which matches what revoke
                // leaves behind.
                if (!patternsByGun.isEmpty()) {
                    this.playerGunPatterns.put(uuid, patternsByGun);
                }
            }

            return count;
        } catch (Exception e) {
            MercFrontCore.LOGGER.error("Failed to load player gun patterns from {}", path, e);
            return 0;
        }
    }

    /**
     * Writes each gun as {"selected": name, "owned": [{"name", "mint"}]}, the object shape
     * parseOwnedGunPatterns reads back, with -1 for no mint. Returns false only when an
     * IOException occurs.
     */
    public boolean save(MinecraftServer server) {
        Path path = this.getPath(server);
        try {
            // Needed on the first save, when the mercfrontcore folder does not exist yet.
            Files.createDirectories(path.getParent());

            JsonObject root = new JsonObject();
            this.playerGunPatterns.forEach((uuid, patternsByGun) -> {
                JsonObject playerObject = new JsonObject();
                patternsByGun.forEach((gunId, owned) -> {
                    JsonObject gunObject = new JsonObject();
                    gunObject.addProperty("selected", owned.selectedPattern());
                    JsonArray ownedArray = new JsonArray();
                    owned.ownedPatterns().forEach(pattern -> {
                        JsonObject patternObject = new JsonObject();
                        patternObject.addProperty("name", pattern.name());
                        patternObject.addProperty("mint", pattern.mint());
                        ownedArray.add(patternObject);
                    });
                    gunObject.add("owned", ownedArray);
                    playerObject.add(gunId, gunObject);
                });
                root.add(uuid.toString(), playerObject);
            });

            // newBufferedWriter truncates any existing file, so the output is always the full
            // current map.
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(root, writer);
            }

            return true;
        } catch (IOException e) {
            MercFrontCore.LOGGER.error("Failed to save player gun patterns to {}", path, e);
            return false;
        }
    }

    public String grantPlayerPattern(UUID uuid, String gunId, String pattern) {
        return this.grantPlayerPattern(uuid, gunId, pattern, NO_MINT);
    }

    /**
     * Adds the pattern, or replaces an entry with exactly the same name, and selects it, so the
     * returned value is always the pattern argument. The mint is clamped by normalizeMint: 150
     * becomes 100 and -5 becomes -1. compute runs atomically for this gun key.
     */
    public String grantPlayerPattern(UUID uuid, String gunId, String pattern, double mint) {
        OwnedGunPatterns updated = this.playerGunPatterns
                .computeIfAbsent(uuid, ignored -> new ConcurrentHashMap<>())
                .compute(gunId, (ignored, current) -> {
                    // This map is keyed by the exact name string, so names that differ only in
                    // case become separate entries. The resulting list follows hash iteration
                    // order, not grant order.
                    Map<String, OwnedPattern> owned = new ConcurrentHashMap<>();
                    if (current != null) {
                        current.ownedPatterns().forEach(ownedPattern -> owned.put(ownedPattern.name(), ownedPattern));
                    }
                    owned.put(pattern, new OwnedPattern(pattern, normalizeMint(mint)));
                    return new OwnedGunPatterns(pattern, List.copyOf(owned.values()));
                });
        return updated.selectedPattern();
    }

    /**
     * Returns false when the player or gun has no entry, or when the pattern is not owned (matched
     * case-insensitively). Null, blank or any casing of "default" becomes "default", which is
     * always allowed. The owned list is kept and only the selection changes.
     */
    public boolean selectPlayerPattern(UUID uuid, String gunId, String pattern) {
        Map<String, OwnedGunPatterns> patternsByGun = this.playerGunPatterns.get(uuid);
        if (patternsByGun == null) {
            return false;
        }

        OwnedGunPatterns current = patternsByGun.get(gunId);
        if (current == null) {
            return false;
        }

        String normalizedPattern = normalizeSelectedPattern(pattern);
        if (!DEFAULT_PATTERN.equalsIgnoreCase(normalizedPattern) && current.findOwnedPattern(normalizedPattern) == null) {
            return false;
        }

        patternsByGun.put(gunId, new OwnedGunPatterns(normalizedPattern, current.ownedPatterns()));
        return true;
    }

    /**
     * A null pattern removes every pattern for the gun, and removedCount is the number the gun
     * owned. Otherwise one name is removed, matched case-insensitively. For example, owned [a, b]
     * with a selected, revoking a, leaves [b] with b selected and returns (1, previous, current).
     * currentState is null when the gun's entry was dropped.
     */
    public RevokeResult revokePlayerPattern(UUID uuid, String gunId, String pattern) {
        Map<String, OwnedGunPatterns> patternsByGun = this.playerGunPatterns.get(uuid);
        if (patternsByGun == null) {
            return RevokeResult.NONE;
        }

        OwnedGunPatterns previous = patternsByGun.get(gunId);
        if (previous == null) {
            return RevokeResult.NONE;
        }

        if (pattern == null) {
            patternsByGun.remove(gunId);
            if (patternsByGun.isEmpty()) {
                this.playerGunPatterns.remove(uuid);
            }
            return new RevokeResult(previous.ownedPatterns().size(), previous, null);
        }

        if (previous.findOwnedPattern(pattern) == null) {
            return RevokeResult.NONE;
        }

        // LinkedHashSet keeps the list order, so "first remaining" below is deterministic for a
        // given list.
        LinkedHashSet<OwnedPattern> owned = new LinkedHashSet<>(previous.ownedPatterns());
        owned.removeIf(ownedPattern -> ownedPattern.name().equalsIgnoreCase(pattern));
        // Removing the last pattern deletes the gun entry, and deletes the player entry if that
        // empties it, instead of storing an empty list.
        if (owned.isEmpty()) {
            patternsByGun.remove(gunId);
            if (patternsByGun.isEmpty()) {
                this.playerGunPatterns.remove(uuid);
            }
            return new RevokeResult(1, previous, null);
        }

        String selected = previous.selectedPattern();
        if (selected.equalsIgnoreCase(pattern)) {
            selected = owned.iterator().next().name();
        }

        OwnedGunPatterns current = new OwnedGunPatterns(selected, List.copyOf(owned));
        patternsByGun.put(gunId, current);
        return new RevokeResult(1, previous, current);
    }

    /**
     * Returns the stored inner map itself, so changes made through it affect the store. An unknown
     * player gets an immutable empty map.
     */
    public Map<String, OwnedGunPatterns> getPlayerPatterns(UUID uuid) {
        return this.playerGunPatterns.getOrDefault(uuid, Map.of());
    }

    /**
     * Gun ids that do not parse as a ResourceLocation are left out of the packet. The mint sent is
     * the selected owned entry's mint, or NO_MINT when "default" is selected.
     */
    public PlayerGunPatternStatePacket toPacket(UUID uuid) {
        Map<ResourceLocation, PlayerGunPatternStatePacket.GunPatternState> states = new ConcurrentHashMap<>();
        this.getPlayerPatterns(uuid).forEach((gunId, owned) -> {
            ResourceLocation id = ResourceLocation.tryParse(gunId);
            if (id != null) {
                states.put(id, new PlayerGunPatternStatePacket.GunPatternState(
                        normalizeSelectedPattern(owned.selectedPattern()),
                        owned.selectedMint(),
                        withDefaultPattern(owned.ownedPatterns())
                ));
            }
        });
        return new PlayerGunPatternStatePacket(states);
    }

    /**
     * Runs on every non-empty slot. A stack whose item has no entry is treated as "default", so
     * any pattern data already on it is cleared. Returns the number of stacks changed, and pushes
     * inventory updates only when that number is above zero.
     */
    public int applyToPlayer(ServerPlayer player) {
        Map<String, OwnedGunPatterns> patternsByGun = this.getPlayerPatterns(player.getUUID());
        int changed = 0;

        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (applyToStack(stack, patternsByGun)) {
                changed++;
            }
        }

        if (changed > 0) {
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
            player.inventoryMenu.broadcastChanges();
        }

        return changed;
    }

    /**
     * Touches only stacks whose registry id equals gunId. A null current reverts them to
     * "default".
     */
    public int reconcilePlayerGun(ServerPlayer player, String gunId, OwnedGunPatterns current) {
        int changed = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }

            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (!gunId.equals(itemId.toString())) {
                continue;
            }

            // A one-entry map makes applyToStack see only this gun's state.
            if (applyToStack(stack, current == null ? Map.of() : Map.of(gunId, current))) {
                changed++;
            }
        }

        if (changed > 0) {
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
            player.inventoryMenu.broadcastChanges();
        }

        return changed;
    }

    /**
     * Returns true if the flag was TRUE or any of the four components was present. It then clears
     * the components in the same way as applyToStack's default branch, setting the flag to false
     * rather than removing it.
     */
    public static boolean stripPatternComponents(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }

        boolean hadPattern = Boolean.TRUE.equals(stack.get(tQ.Q))
                || stack.get(tQ.T) != null
                || stack.get(tQ.R) != null
                || stack.get(tQ.S) != null
                || stack.get(tQ.P) != null;

        if (!hadPattern) {
            return false;
        }

        stack.remove(tQ.T);
        stack.remove(tQ.R);
        stack.remove(tQ.S);
        stack.remove(tQ.P);
        stack.set(tQ.Q, false);
        return true;
    }

    /**
     * Returns true only when it wrote to the stack. Writing is skipped if the stack already
     * matches the target, which lets callers count real changes.
     */
    private static boolean applyToStack(ItemStack stack, Map<String, OwnedGunPatterns> patternsByGun) {
        if (stack.isEmpty()) {
            return false;
        }

        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        OwnedGunPatterns owned = patternsByGun.get(itemId.toString());
        String selectedPattern = owned == null ? DEFAULT_PATTERN : normalizeSelectedPattern(owned.selectedPattern());
        double selectedMint = owned == null ? NO_MINT : owned.selectedMint();
        String currentPattern = stack.get(tQ.T);

        if (DEFAULT_PATTERN.equalsIgnoreCase(selectedPattern)) {
            // Nothing to clear when there is no name component and the flag is not TRUE.
            if ((currentPattern == null || currentPattern.isBlank())
                    && !Boolean.TRUE.equals(stack.get(tQ.Q))) {
                return false;
            }
            stack.remove(tQ.T);
            stack.remove(tQ.R);
            stack.remove(tQ.S);
            stack.remove(tQ.P);
            stack.set(tQ.Q, false);
            return true;
        }

        // Stored mints use a 0–100 scale and the component uses a fraction, e.g. 75 becomes 0.75;
        // NO_MINT stays -1.
        double componentMint = toComponentMint(selectedMint);
        Double currentMint = stack.get(tQ.P);
        double normalizedCurrentMint = currentMint == null ? NO_MINT : currentMint;
        // Leaves the stack untouched when the name matches case-insensitively, the flag is TRUE
        // and the mint is exactly equal. A missing mint component counts as -1, so it matches
        // NO_MINT.
        if (selectedPattern.equalsIgnoreCase(currentPattern)
                && Boolean.TRUE.equals(stack.get(tQ.Q))
                && Double.compare(normalizedCurrentMint, componentMint) == 0) {
            return false;
        }

        stack.set(tQ.Q, true);
        GunPatternIndex.PatternDimensions dimensions = GunPatternIndex.getPatternDimensions(selectedPattern);
        stack.set(tQ.R, dimensions.width());
        stack.set(tQ.S, dimensions.height());
        stack.set(tQ.T, selectedPattern);
        // A mint component is written only for a real mint. Otherwise any old one is removed.
        if (selectedMint >= 0.0D) {
            stack.set(tQ.P, componentMint);
        } else {
            stack.remove(tQ.P);
        }
        return true;
    }

    /**
     * Accepts a bare string, meaning one owned pattern that is also selected, or an object whose
     * "owned" array holds strings or {name, mint} objects. Blank names are skipped, and a
     * non-numeric mint becomes NO_MINT. Returns null for any other shape or when nothing ends up
     * owned.
     */
    private static OwnedGunPatterns parseOwnedGunPatterns(JsonElement element) {
        if (element == null) {
            return null;
        }

        if (element.isJsonPrimitive()) {
            String pattern = element.getAsString();
            return new OwnedGunPatterns(pattern, List.of(new OwnedPattern(pattern, NO_MINT)));
        }

        if (!element.isJsonObject()) {
            return null;
        }

        JsonObject obj = element.getAsJsonObject();
        LinkedHashSet<OwnedPattern> owned = new LinkedHashSet<>();
        if (obj.has("owned") && obj.get("owned").isJsonArray()) {
            for (JsonElement patternElement : obj.getAsJsonArray("owned")) {
                if (patternElement.isJsonPrimitive()) {
                    owned.add(new OwnedPattern(patternElement.getAsString(), NO_MINT));
                } else if (patternElement.isJsonObject()) {
                    JsonObject patternObject = patternElement.getAsJsonObject();
                    String patternName = patternObject.has("name") && patternObject.get("name").isJsonPrimitive()
                            ? patternObject.get("name").getAsString() : "";
                    double mint = patternObject.has("mint") && patternObject.get("mint").isJsonPrimitive()
                            && patternObject.getAsJsonPrimitive("mint").isNumber()
                            ? normalizeMint(patternObject.get("mint").getAsDouble()) : NO_MINT;
                    if (!patternName.isBlank()) {
                        owned.add(new OwnedPattern(patternName, mint));
                    }
                }
            }
        }

        String selected = obj.has("selected") && obj.get("selected").isJsonPrimitive()
                ? obj.get("selected").getAsString() : "";
        // Covers objects that carry only a "selected" name.
        if (owned.isEmpty() && !selected.isBlank()) {
            owned.add(new OwnedPattern(selected, NO_MINT));
        }
        // A selected pattern missing from the owned list is added as owned with no mint, so the
        // selection always resolves. "default" needs no owning, as in selectPlayerPattern.
        if (!selected.isBlank() && !DEFAULT_PATTERN.equalsIgnoreCase(selected)) {
            boolean found = false;
            for (OwnedPattern ownedPattern : owned) {
                if (ownedPattern.name().equalsIgnoreCase(selected)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                owned.add(new OwnedPattern(selected, NO_MINT));
            }
        }
        if (owned.isEmpty()) {
            return null;
        }
        // With no selection given, the first owned entry is selected, e.g. {"owned": ["a", "b"]}
        // selects "a".
        if (selected.isBlank()) {
            selected = owned.iterator().next().name();
        }

        // Normalizing stores any casing of "default" as "default".
        return new OwnedGunPatterns(normalizeSelectedPattern(selected), new ArrayList<>(owned));
    }

    /**
     * Puts "default" with no mint first, then the owned patterns. The set drops entries equal to
     * one already added.
     */
    private static List<PlayerGunPatternStatePacket.PatternEntry> withDefaultPattern(List<OwnedPattern> ownedPatterns) {
        LinkedHashSet<PlayerGunPatternStatePacket.PatternEntry> out = new LinkedHashSet<>();
        out.add(new PlayerGunPatternStatePacket.PatternEntry(DEFAULT_PATTERN, NO_MINT));
        ownedPatterns.forEach(pattern -> out.add(new PlayerGunPatternStatePacket.PatternEntry(pattern.name(), pattern.mint())));
        return List.copyOf(out);
    }

    /**
     * Maps null, blank and any casing of "default" to "default", and leaves every other name as
     * given.
     */
    private static String normalizeSelectedPattern(String pattern) {
        return pattern == null || pattern.isBlank() || DEFAULT_PATTERN.equalsIgnoreCase(pattern)
                ? DEFAULT_PATTERN
                : pattern;
    }

    /**
     * Any negative value becomes NO_MINT and values are capped at 100, e.g. 250 becomes 100 while
     * 42.5 stays.
     */
    private static double normalizeMint(double mint) {
        if (mint < 0.0D) {
            return NO_MINT;
        }
        return Math.min(100.0D, mint);
    }

    /**
     * Clamps, then scales to a fraction, e.g. 150 becomes 1.0 and 30 becomes 0.3.
     */
    public static double toComponentMint(double mint) {
        if (mint < 0.0D) {
            return NO_MINT;
        }
        return normalizeMint(mint) / 100.0D;
    }

    public record OwnedPattern(String name, double mint) {
    }

    public record OwnedGunPatterns(String selectedPattern, List<OwnedPattern> ownedPatterns) {
        /**
         * Case-insensitive, returning the first match in list order. A null or blank pattern finds
         * nothing.
         */
        public OwnedPattern findOwnedPattern(String pattern) {
            if (pattern == null || pattern.isBlank()) {
                return null;
            }

            for (OwnedPattern ownedPattern : this.ownedPatterns) {
                if (ownedPattern.name().equalsIgnoreCase(pattern)) {
                    return ownedPattern;
                }
            }
            return null;
        }

        /**
         * NO_MINT when the selection is "default" or is not in the owned list.
         */
        public double selectedMint() {
            OwnedPattern pattern = this.findOwnedPattern(this.selectedPattern);
            return pattern == null ? NO_MINT : pattern.mint();
        }
    }

    public record RevokeResult(int removedCount, OwnedGunPatterns previousState, OwnedGunPatterns currentState) {
        /**
         * Shared result for "nothing removed", with both states null.
         */
        private static final RevokeResult NONE = new RevokeResult(0, null, null);
    }
}
