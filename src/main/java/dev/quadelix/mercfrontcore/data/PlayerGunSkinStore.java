package dev.quadelix.mercfrontcore.data;

import com.boehmod.blockfront.tQ;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.MercFrontCore;
import dev.quadelix.mercfrontcore.net.packet.PlayerGunSkinStatePacket;
import dev.quadelix.mercfrontcore.setup.CustomGunSkinIndex;
import dev.quadelix.mercfrontcore.setup.GunSkinIndex;
import dev.quadelix.mercfrontcore.util.AddonUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Singleton store of gun skin ownership per player UUID, then per gun item id string: the skins
 * owned, the one selected and the custom name given to the gun with a name tag. It lives only in
 * memory until save writes the JSON file.
 */
public final class PlayerGunSkinStore {
    private static final PlayerGunSkinStore INSTANCE = new PlayerGunSkinStore();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    public static final String DEFAULT_SKIN = "default";
    /**
     * The longest custom name kept, the length an anvil allows for a rename.
     */
    private static final int MAX_CUSTOM_NAME_LENGTH = 50;
    /**
     * The custom name travels on the stack in its custom data under this key.
     */
    private static final String CUSTOM_NAME_KEY = AddonConstants.id("custom_name").toString();
    private static final String DATA_DIR = "mercfrontcore";
    private static final String FILE_NAME = "player_gun_skins.json";

    private final Map<UUID, Map<String, OwnedGunSkins>> playerGunSkins = new ConcurrentHashMap<>();

    private PlayerGunSkinStore() {
    }

    public static PlayerGunSkinStore getInstance() {
        return INSTANCE;
    }

    public Path getPath(MinecraftServer server) {
        return server.getFile(DATA_DIR).resolve(FILE_NAME);
    }

    /**
     * Returns the total number of owned skins loaded, not the number of players. A missing file
     * empties the store and returns 0.
     */
    public int load(MinecraftServer server) {
        Path path = this.getPath(server);
        if (Files.notExists(path)) {
            this.playerGunSkins.clear();
            return 0;
        }

        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // Cleared only after the file parses as a JSON object, so a parse failure keeps the
            // previous contents.
            this.playerGunSkins.clear();
            int count = 0;

            for (Map.Entry<String, JsonElement> playerEntry : root.entrySet()) {
                UUID uuid;
                try {
                    uuid = UUID.fromString(playerEntry.getKey());
                } catch (IllegalArgumentException ignored) {
                    continue;
                }

                if (!playerEntry.getValue().isJsonObject()) {
                    continue;
                }

                Map<String, OwnedGunSkins> skinsByGun = new ConcurrentHashMap<>();
                for (Map.Entry<String, JsonElement> gunEntry : playerEntry.getValue().getAsJsonObject().entrySet()) {
                    OwnedGunSkins owned = parseOwnedGunSkins(gunEntry.getValue());
                    // Guns that yield no owned skin are dropped, custom name and all, and players
                    // left with no guns are not stored at all.
                    if (owned == null) {
                        continue;
                    }
                    skinsByGun.put(gunEntry.getKey(), owned);
                    count += owned.ownedSkins().size();
                }

                if (!skinsByGun.isEmpty()) {
                    this.playerGunSkins.put(uuid, skinsByGun);
                }
            }

            return count;
        } catch (Exception e) {
            MercFrontCore.LOGGER.error("Failed to load player gun skins from {}", path, e);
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
            this.playerGunSkins.forEach((uuid, skinsByGun) -> {
                JsonObject playerObject = new JsonObject();
                skinsByGun.forEach((gunId, owned) -> {
                    JsonObject gunObject = new JsonObject();
                    gunObject.addProperty("selected", owned.selectedSkin());
                    JsonArray ownedArray = new JsonArray();
                    owned.ownedSkins().forEach(ownedArray::add);
                    gunObject.add("owned", ownedArray);
                    if (!owned.customName().isBlank()) {
                        gunObject.addProperty("customName", owned.customName());
                    }
                    playerObject.add(gunId, gunObject);
                });
                root.add(uuid.toString(), playerObject);
            });

            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(root, writer);
            }

            return true;
        } catch (IOException e) {
            MercFrontCore.LOGGER.error("Failed to save player gun skins to {}", path, e);
            return false;
        }
    }

    /**
     * The new skin always becomes the selected one; the gun keeps its custom name. "default" and
     * blank names are never owned, so granting one changes nothing. Returns the selected skin.
     */
    public String grantPlayerSkin(UUID uuid, String gunId, String skin) {
        if (isDefaultSkin(skin)) {
            OwnedGunSkins current = this.getPlayerSkins(uuid).get(gunId);
            return current == null ? DEFAULT_SKIN : current.selectedSkin();
        }

        OwnedGunSkins updated = this.playerGunSkins
                .computeIfAbsent(uuid, ignored -> new ConcurrentHashMap<>())
                .compute(gunId, (ignored, current) -> {
                    // Kept in the order granted; regranting an owned skin only selects it.
                    LinkedHashSet<String> owned = new LinkedHashSet<>();
                    String customName = "";
                    if (current != null) {
                        owned.addAll(current.ownedSkins());
                        customName = current.customName();
                    }
                    owned.add(skin);
                    return new OwnedGunSkins(skin, List.copyOf(owned), customName);
                });
        return updated.selectedSkin();
    }

    /**
     * "default" (any case) may be selected without being owned; any other skin must be owned, and
     * names match exactly. A gun with no entry refuses every selection.
     */
    public boolean selectPlayerSkin(UUID uuid, String gunId, String skin) {
        Map<String, OwnedGunSkins> skinsByGun = this.playerGunSkins.get(uuid);
        if (skinsByGun == null) {
            return false;
        }

        OwnedGunSkins current = skinsByGun.get(gunId);
        if (current == null) {
            return false;
        }

        String normalizedSkin = normalizeSelectedSkin(skin);
        if (!DEFAULT_SKIN.equals(normalizedSkin) && !current.ownedSkins().contains(normalizedSkin)) {
            return false;
        }

        skinsByGun.put(gunId, new OwnedGunSkins(normalizedSkin, current.ownedSkins(), current.customName()));
        return true;
    }

    /**
     * Returns false when the player does not own the skin (names match exactly). If the revoked
     * skin was selected, selection moves to the first remaining skin. Revoking the last skin
     * removes the gun's entry, custom name included.
     */
    public boolean revokePlayerSkin(UUID uuid, String gunId, String skin) {
        Map<String, OwnedGunSkins> skinsByGun = this.playerGunSkins.get(uuid);
        if (skinsByGun == null) {
            return false;
        }

        OwnedGunSkins previous = skinsByGun.get(gunId);
        if (previous == null || !previous.ownedSkins().contains(skin)) {
            return false;
        }

        List<String> owned = new ArrayList<>(previous.ownedSkins());
        owned.remove(skin);
        if (owned.isEmpty()) {
            skinsByGun.remove(gunId);
            // Empty maps are removed so that lookups fall back to the empty default map.
            if (skinsByGun.isEmpty()) {
                this.playerGunSkins.remove(uuid);
            }
            return true;
        }

        String selected = previous.selectedSkin().equals(skin) ? owned.getFirst() : previous.selectedSkin();
        skinsByGun.put(gunId, new OwnedGunSkins(selected, List.copyOf(owned), previous.customName()));
        return true;
    }

    /**
     * Only a gun with an entry (at least one owned skin) can be renamed; otherwise both states are
     * null. The name is normalized first. A name tag is consumed only when the name changes to a
     * non-blank one, the same rule the client applies before sending; clearing a name is free.
     */
    public RenameResult renamePlayerGun(UUID uuid, String gunId, String customName) {
        Map<String, OwnedGunSkins> skinsByGun = this.playerGunSkins.get(uuid);
        OwnedGunSkins previous = skinsByGun == null ? null : skinsByGun.get(gunId);
        if (previous == null) {
            return new RenameResult(null, null, false, false);
        }

        String normalized = normalizeCustomName(customName);
        if (normalized.equals(previous.customName())) {
            return new RenameResult(previous, previous, false, false);
        }

        OwnedGunSkins current = new OwnedGunSkins(previous.selectedSkin(), previous.ownedSkins(), normalized);
        skinsByGun.put(gunId, current);
        return new RenameResult(previous, current, true, !normalized.isBlank());
    }

    public Map<String, OwnedGunSkins> getPlayerSkins(UUID uuid) {
        return this.playerGunSkins.getOrDefault(uuid, Map.of());
    }

    /**
     * The player's skins per gun, plus the gun name tags they have left, which the client checks
     * before a rename.
     */
    public PlayerGunSkinStatePacket toPacket(UUID uuid) {
        Map<ResourceLocation, PlayerGunSkinStatePacket.GunSkinState> states = new ConcurrentHashMap<>();
        this.getPlayerSkins(uuid).forEach((gunId, owned) -> {
            // Gun ids that are not valid resource locations are left out of the packet.
            ResourceLocation id = ResourceLocation.tryParse(gunId);
            if (id != null) {
                states.put(id, new PlayerGunSkinStatePacket.GunSkinState(
                        normalizeSelectedSkin(owned.selectedSkin()),
                        withDefaultSkin(owned.ownedSkins()),
                        owned.customName()
                ));
            }
        });
        return new PlayerGunSkinStatePacket(states, GunNameTagStore.getInstance().getAvailable(uuid));
    }

    /**
     * Every non-empty stack is reconciled. Guns with no stored entry are reset to the default
     * skin and lose any custom name.
     */
    public int applyToPlayer(ServerPlayer player) {
        Map<String, OwnedGunSkins> skinsByGun = this.getPlayerSkins(player.getUUID());
        int changed = 0;

        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (applyToStack(stack, skinsByGun.get(itemId.toString()))) {
                changed++;
            }
        }

        // The inventory is marked changed and menus are rebroadcast only when at least one stack
        // changed.
        if (changed > 0) {
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
            player.inventoryMenu.broadcastChanges();
        }

        return changed;
    }

    /**
     * Touches only stacks of this gun id, giving them the current state; a null current resets
     * them to the default skin with no custom name. A gun the player had no entry for, before or
     * after, is left as it is.
     */
    public int reconcilePlayerGun(ServerPlayer player, String gunId, OwnedGunSkins previous, OwnedGunSkins current) {
        if (previous == null && current == null) {
            return 0;
        }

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

            if (applyToStack(stack, current)) {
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
     * The custom name the stack carries, or "" when it has none. Never null.
     */
    public static String getAppliedCustomName(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "";
        }
        return AddonUtils.readCustomString(stack, CUSTOM_NAME_KEY);
    }

    /**
     * Never null. Formatting codes (a section sign and the character after it) are dropped, runs of
     * whitespace and control characters become one space, the ends are trimmed, and the name is
     * cut to 50 characters. For example, " §6Old   Faithful " becomes "Old Faithful".
     */
    public static String normalizeCustomName(String customName) {
        if (customName == null) {
            return "";
        }
        String name = customName.replaceAll("(?s)\u00a7.?", "")
                .replaceAll("[\\s\\p{Cntrl}]+", " ")
                .trim();
        if (name.length() > MAX_CUSTOM_NAME_LENGTH) {
            int end = MAX_CUSTOM_NAME_LENGTH;
            // A cut between the two halves of a surrogate pair would leave half a character.
            if (Character.isHighSurrogate(name.charAt(end - 1))) {
                end--;
            }
            name = name.substring(0, end).trim();
        }
        return name;
    }

    /**
     * Returns false when the stack already matches, so repeated calls do not trigger needless
     * rebroadcasts. An add-on skin is checked before the game-mode mod's own skins; a skin that
     * neither knows any more is shown as the default skin.
     */
    private static boolean applyToStack(ItemStack stack, OwnedGunSkins owned) {
        Item item = stack.getItem();
        String selectedSkin = owned == null ? DEFAULT_SKIN : normalizeSelectedSkin(owned.selectedSkin());
        boolean changed;

        if (!DEFAULT_SKIN.equals(selectedSkin) && CustomGunSkinIndex.hasSkin(item, selectedSkin)) {
            changed = CustomGunSkinIndex.applyCustomSkin(stack, item, selectedSkin);
        } else {
            changed = CustomGunSkinIndex.clearCustomSkin(stack);
            Optional<Integer> skinId = GunSkinIndex.getSkinId(item, selectedSkin);
            Integer currentSkinId = stack.get(tQ.y);
            if (skinId.isPresent() && !skinId.get().equals(currentSkinId)) {
                stack.set(tQ.y, skinId.get());
                changed = true;
            } else if (skinId.isEmpty() && currentSkinId != null) {
                stack.remove(tQ.y);
                changed = true;
            }
        }

        // A blank name removes the key.
        String customName = owned == null || owned.customName().isBlank() ? "" : owned.customName();
        return AddonUtils.writeCustomString(stack, CUSTOM_NAME_KEY, customName) || changed;
    }

    /**
     * A bare string is read as one owned, selected skin. An object needs at least one usable owned
     * skin, given in "owned" or as "selected", otherwise this returns null.
     */
    private static OwnedGunSkins parseOwnedGunSkins(JsonElement element) {
        if (element == null) {
            return null;
        }

        if (element.isJsonPrimitive()) {
            String skin = element.getAsString();
            return isDefaultSkin(skin) ? null : new OwnedGunSkins(skin, List.of(skin), "");
        }

        if (!element.isJsonObject()) {
            return null;
        }

        JsonObject obj = element.getAsJsonObject();
        LinkedHashSet<String> owned = new LinkedHashSet<>();
        if (obj.has("owned") && obj.get("owned").isJsonArray()) {
            for (JsonElement skinElement : obj.getAsJsonArray("owned")) {
                // Blank names and "default" are skipped: the default skin is never owned.
                if (skinElement.isJsonPrimitive() && !isDefaultSkin(skinElement.getAsString())) {
                    owned.add(skinElement.getAsString());
                }
            }
        }

        String selected = obj.has("selected") && obj.get("selected").isJsonPrimitive()
                ? obj.get("selected").getAsString() : "";
        // A selected skin missing from the owned list is added as owned, so the selection always
        // resolves.
        if (!isDefaultSkin(selected)) {
            owned.add(selected);
        }
        if (owned.isEmpty()) {
            return null;
        }
        if (selected.isBlank()) {
            selected = owned.iterator().next();
        }

        String customName = obj.has("customName") && obj.get("customName").isJsonPrimitive()
                ? normalizeCustomName(obj.get("customName").getAsString()) : "";
        return new OwnedGunSkins(normalizeSelectedSkin(selected), List.copyOf(owned), customName);
    }

    /**
     * "default" always comes first.
     */
    private static List<String> withDefaultSkin(List<String> ownedSkins) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        out.add(DEFAULT_SKIN);
        out.addAll(ownedSkins);
        return List.copyOf(out);
    }

    /**
     * Null, blank and any casing of "default" all collapse to the exact DEFAULT_SKIN string.
     */
    private static String normalizeSelectedSkin(String skin) {
        return isDefaultSkin(skin) ? DEFAULT_SKIN : skin;
    }

    private static boolean isDefaultSkin(String skin) {
        return skin == null || skin.isBlank() || DEFAULT_SKIN.equalsIgnoreCase(skin);
    }

    /**
     * customName is "" when the gun has none.
     */
    public record OwnedGunSkins(String selectedSkin, List<String> ownedSkins, String customName) {
    }

    /**
     * Both states are null when the gun has no entry. consumedNameTag means the rename needs a
     * name tag; the caller takes it.
     */
    public record RenameResult(OwnedGunSkins previousState, OwnedGunSkins currentState, boolean changed, boolean consumedNameTag) {
    }
}
