/*
 * Loads cosmetic definitions from up to three JSON resources, found through an anchor class's
 * class loader, and serves them through the provider getters. Every getter calls ensureLoaded,
 * which runs reload while the loaded flag is false. reload clears all six collections, runs the
 * skin, pattern and frame loaders in that order, then sets the flag. Each loader skips a null
 * path, a missing or unparsable file, and any entry with a bad key, the wrong JSON type or a
 * missing texture, so bad data shrinks the result instead of failing. The getters hand out these
 * internal insertion-ordered collections themselves.
 */
package dev.quadelix.mercfrontcore.addon;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class JsonFrontCoreCosmeticProvider implements FrontCoreCosmeticProvider {
    private final String addonId;
    private final String displayName;
    private final String version;
    /**
     * Only its class loader is used, to resolve the resource paths below.
     */
    private final Class<?> resourceAnchor;
    /**
     * This is null after normalizePath when the path is not configured; the matching loader then
     * leaves its collections empty.
     */
    private final String customGunSkinsPath;
    private final String gunPatternsPath;
    private final String killCardFramesPath;

    /**
     * Volatile, so a thread that reads true also sees the collections filled by reload. It is set
     * only after all three loaders finish.
     */
    private volatile boolean loaded = false;
    private final Map<ResourceLocation, Map<String, CustomGunSkinEntry>> customGunSkins = new LinkedHashMap<>();
    private final Map<ResourceLocation, Set<String>> gunPatterns = new LinkedHashMap<>();
    private final Set<String> globalGunPatterns = new LinkedHashSet<>();
    private final Map<String, GunPatternDimensions> gunPatternDimensions = new LinkedHashMap<>();
    private final Map<String, ResourceLocation> gunPatternTextures = new LinkedHashMap<>();
    private final Map<String, KillCardFrameEntry> killCardFrames = new LinkedHashMap<>();

    public JsonFrontCoreCosmeticProvider(
            String addonId,
            String displayName,
            String version,
            Class<?> resourceAnchor,
            String customGunSkinsPath,
            String gunPatternsPath
    ) {
        // Without a frame path, killCardFrames always returns an empty map.
        this(addonId, displayName, version, resourceAnchor, customGunSkinsPath, gunPatternsPath, null);
    }

    public JsonFrontCoreCosmeticProvider(
            String addonId,
            String displayName,
            String version,
            Class<?> resourceAnchor,
            String customGunSkinsPath,
            String gunPatternsPath,
            String killCardFramesPath
    ) {
        if (addonId == null || addonId.isBlank()) {
            throw new IllegalArgumentException("JsonFrontCoreCosmeticProvider requires a non-blank addon id.");
        }
        if (displayName == null || displayName.isBlank()) {
            throw new IllegalArgumentException("JsonFrontCoreCosmeticProvider requires a non-blank display name.");
        }
        if (resourceAnchor == null) {
            throw new IllegalArgumentException("JsonFrontCoreCosmeticProvider requires a resource anchor class.");
        }

        this.addonId = addonId;
        this.displayName = displayName;
        // A null version becomes an empty string, which the addon registry logs as having no
        // version.
        this.version = version == null ? "" : version;
        this.resourceAnchor = resourceAnchor;
        this.customGunSkinsPath = normalizePath(customGunSkinsPath);
        this.gunPatternsPath = normalizePath(gunPatternsPath);
        this.killCardFramesPath = normalizePath(killCardFramesPath);
    }

    @Override
    public String addonId() {
        return addonId;
    }

    @Override
    public String displayName() {
        return displayName;
    }

    @Override
    public String version() {
        return version;
    }

    @Override
    public Map<ResourceLocation, Map<String, CustomGunSkinEntry>> customGunSkins() {
        // Returns the live map; a later reload clears and refills this same instance, so anyone
        // holding it sees the change.
        ensureLoaded();
        return customGunSkins;
    }

    @Override
    public Map<ResourceLocation, Set<String>> gunPatterns() {
        ensureLoaded();
        return gunPatterns;
    }

    @Override
    public Set<String> globalGunPatterns() {
        ensureLoaded();
        return globalGunPatterns;
    }

    @Override
    public Map<String, GunPatternDimensions> gunPatternDimensions() {
        ensureLoaded();
        return gunPatternDimensions;
    }

    @Override
    public Map<String, ResourceLocation> gunPatternTextures() {
        ensureLoaded();
        return gunPatternTextures;
    }

    @Override
    public Map<String, KillCardFrameEntry> killCardFrames() {
        ensureLoaded();
        return killCardFrames;
    }

    public void reload() {
        // Clearing first means entries removed from the JSON since the last load do not linger.
        customGunSkins.clear();
        gunPatterns.clear();
        globalGunPatterns.clear();
        gunPatternDimensions.clear();
        gunPatternTextures.clear();
        killCardFrames.clear();
        loadCustomGunSkins();
        loadGunPatterns();
        loadKillCardFrames();
        loaded = true;
    }

    private void ensureLoaded() {
        if (!loaded) {
            reload();
        }
    }

    /**
     * Expects an object that maps gun ids to objects of skin name to {texture, rarity}. A gun with
     * an unparsable id or a non-object value is skipped.
     */
    private void loadCustomGunSkins() {
        if (customGunSkinsPath == null) {
            return;
        }

        JsonObject root = readObject(customGunSkinsPath);
        if (root == null) {
            return;
        }

        for (Map.Entry<String, JsonElement> gunEntry : root.entrySet()) {
            ResourceLocation gunId = ResourceLocation.tryParse(gunEntry.getKey());
            if (gunId == null || !gunEntry.getValue().isJsonObject()) {
                continue;
            }

            LinkedHashMap<String, CustomGunSkinEntry> byName = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> skinEntry : gunEntry.getValue().getAsJsonObject().entrySet()) {
                if (!skinEntry.getValue().isJsonObject()) {
                    continue;
                }

                JsonObject skinObject = skinEntry.getValue().getAsJsonObject();
                ResourceLocation texture = readIdentifier(skinObject, "texture");
                if (texture == null) {
                    continue;
                }
                // Rarity is stored as written, unlike kill card frames where it is trimmed and
                // upper-cased; a missing or blank rarity gives COAL.
                String rarity = readString(skinObject, "rarity", "COAL");
                byName.put(skinEntry.getKey(), new CustomGunSkinEntry(texture, rarity));
            }

            // A gun whose skins all lacked a valid texture is left out rather than stored with an
            // empty map.
            if (!byName.isEmpty()) {
                customGunSkins.put(gunId, byName);
            }
        }
    }

    /**
     * Expects an optional global object mapping pattern names to settings, and an optional guns
     * object mapping gun ids to arrays of pattern names.
     */
    private void loadGunPatterns() {
        if (gunPatternsPath == null) {
            return;
        }

        JsonObject root = readObject(gunPatternsPath);
        if (root == null) {
            return;
        }

        JsonObject global = readObject(root, "global");
        if (global != null) {
            for (Map.Entry<String, JsonElement> patternEntry : global.entrySet()) {
                String patternName = patternEntry.getKey();
                if (patternName == null || patternName.isBlank()) {
                    continue;
                }
                // A global pattern is listed even when its value is not an object; it then gets no
                // dimensions or texture here.
                globalGunPatterns.add(patternName);
                if (patternEntry.getValue().isJsonObject()) {
                    JsonObject patternObject = patternEntry.getValue().getAsJsonObject();
                    // A missing width or height defaults to 320, so {"width": 64} yields 64x320.
                    gunPatternDimensions.put(patternName, new GunPatternDimensions(
                            readInt(patternObject, "width", 320),
                            readInt(patternObject, "height", 320)
                    ));
                    ResourceLocation texture = readIdentifier(patternObject, "texture");
                    if (texture != null) {
                        gunPatternTextures.put(patternName, texture);
                    }
                }
            }
        }

        JsonObject guns = readObject(root, "guns");
        if (guns == null) {
            return;
        }

        for (Map.Entry<String, JsonElement> gunEntry : guns.entrySet()) {
            ResourceLocation gunId = ResourceLocation.tryParse(gunEntry.getKey());
            if (gunId == null || !gunEntry.getValue().isJsonArray()) {
                continue;
            }

            LinkedHashSet<String> patterns = new LinkedHashSet<>();
            for (JsonElement patternElement : gunEntry.getValue().getAsJsonArray()) {
                if (!patternElement.isJsonPrimitive()) {
                    continue;
                }
                String patternName = patternElement.getAsString();
                if (patternName == null || patternName.isBlank()) {
                    continue;
                }
                patterns.add(patternName);
                // putIfAbsent keeps dimensions set by the global section, which is read first. A
                // pattern named only under guns gets 320x320.
                gunPatternDimensions.putIfAbsent(patternName, new GunPatternDimensions(320, 320));
            }
            if (!patterns.isEmpty()) {
                gunPatterns.put(gunId, patterns);
            }
        }
    }

    /**
     * Expects an object mapping frame ids to {texture, width, height, rarity, displayName}. An
     * entry without a parsable texture is dropped.
     */
    private void loadKillCardFrames() {
        if (killCardFramesPath == null) {
            return;
        }

        JsonObject root = readObject(killCardFramesPath);
        if (root == null) {
            return;
        }

        for (Map.Entry<String, JsonElement> frameEntry : root.entrySet()) {
            if (frameEntry.getKey() == null || frameEntry.getKey().isBlank() || !frameEntry.getValue().isJsonObject()) {
                continue;
            }

            JsonObject frameObject = frameEntry.getValue().getAsJsonObject();
            ResourceLocation texture = readIdentifier(frameObject, "texture");
            if (texture == null) {
                continue;
            }

            // Width and height default to 64. For a key like "epic-frame v2" with no displayName,
            // the name becomes "Epic Frame V2".
            killCardFrames.put(frameEntry.getKey(), new KillCardFrameEntry(
                    texture,
                    readInt(frameObject, "width", 64),
                    readInt(frameObject, "height", 64),
                    normalizeRarity(readString(frameObject, "rarity", "COAL")),
                    readString(frameObject, "displayName", humanizeId(frameEntry.getKey()))
            ));
        }
    }

    private static String normalizeRarity(String rarity) {
        // For example, " legendary " becomes "LEGENDARY".
        return rarity == null || rarity.isBlank() ? "COAL" : rarity.trim().toUpperCase(Locale.ROOT);
    }

    private JsonObject readObject(String path) {
        // Any exception, whether from reading or from malformed JSON, is swallowed and returns
        // null, which the loaders treat as an absent file. A top-level array or primitive also
        // returns null.
        try (InputStream inputStream = resourceAnchor.getClassLoader().getResourceAsStream(path)) {
            if (inputStream == null) {
                return null;
            }

            try (InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
                JsonElement parsed = JsonParser.parseReader(reader);
                return parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    private static JsonObject readObject(JsonObject root, String key) {
        if (root == null || key == null || !root.has(key) || !root.get(key).isJsonObject()) {
            return null;
        }
        return root.getAsJsonObject(key);
    }

    private static ResourceLocation readIdentifier(JsonObject object, String key) {
        // Numbers and booleans also pass the primitive check and are parsed from their string
        // form. tryParse returns null for text that is not a valid resource location.
        if (object == null || key == null || !object.has(key) || !object.get(key).isJsonPrimitive()) {
            return null;
        }
        return ResourceLocation.tryParse(object.get(key).getAsString());
    }

    private static String readString(JsonObject object, String key, String fallback) {
        if (object == null || key == null || !object.has(key) || !object.get(key).isJsonPrimitive()) {
            return fallback;
        }
        String value = object.get(key).getAsString();
        // A blank value counts as absent and gives the fallback.
        return value == null || value.isBlank() ? fallback : value;
    }

    // Values below 1 are clamped to 1; unparsable values use the fallback.
    private static int readInt(JsonObject object, String key, int fallback) {
        if (object == null || key == null || !object.has(key) || !object.get(key).isJsonPrimitive()) {
            return fallback;
        }
        try {
            // A boolean or a non-numeric string makes getAsInt throw, so it falls back. For
            // example, "wide" with fallback 64 gives 64.
            return Math.max(1, object.get(key).getAsInt());
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static String normalizePath(String path) {
        if (path == null || path.isBlank()) {
            return null;
        }
        // ClassLoader resource names take no leading slash, so "/data/frames.json" becomes
        // "data/frames.json".
        return path.startsWith("/") ? path.substring(1) : path;
    }

    // Turns an id such as "gold_frame" into "Gold Frame".
    private static String humanizeId(String id) {
        if (id == null || id.isBlank()) {
            return "";
        }

        // Splits on runs of underscores, hyphens or whitespace. A leading separator such as in
        // "_gold" yields an empty first part, which is skipped below.
        String[] parts = id.trim().split("[_\\-\\s]+");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isBlank()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            // Only the first letter of each part is upper-cased and the rest is lowered, so
            // "GOLD_frame" becomes "Gold Frame".
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        // An id made only of separators, such as "__", leaves the builder empty and is returned
        // unchanged.
        return builder.isEmpty() ? id : builder.toString();
    }
}
