package dev.quadelix.mercfrontcore.setup;

import com.boehmod.blockfront.GunSkinCatalog;
import com.boehmod.blockfront.tQ;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Index of the game-mode mod's own gun skins, per gun item id and then per skin name. A stack
 * carries its skin as an id under tQ.y; this index turns names into ids and back. It is built once,
 * on first use.
 */
public final class GunSkinIndex {
    private static volatile Map<ResourceLocation, Map<String, GunSkinCatalog.Skin>> skinsByGun = Map.of();
    private static volatile boolean initialized = false;

    private GunSkinIndex() {
    }

    /**
     * Reads the game-mode mod's skins once. Every lookup below calls this itself, so callers only
     * need it to decide when the index is built.
     */
    public static void ensureInitialized() {
        if (initialized) {
            return;
        }
        synchronized (GunSkinIndex.class) {
            if (initialized) {
                return;
            }
            Map<ResourceLocation, Map<String, GunSkinCatalog.Skin>> index = new LinkedHashMap<>();
            GunSkinCatalog.getGunSkins().forEach((gunId, skins) -> {
                Map<String, GunSkinCatalog.Skin> byName = new LinkedHashMap<>();
                // Blank names are skipped; the first skin listed under a name wins.
                for (GunSkinCatalog.Skin skin : skins) {
                    if (skin.name() != null && !skin.name().isBlank()) {
                        byName.putIfAbsent(skin.name(), skin);
                    }
                }
                index.put(gunId, Collections.unmodifiableMap(byName));
            });
            skinsByGun = index;
            initialized = true;
        }
    }

    /**
     * The rarity of a skin of this gun, as the skin lists it. Add-on skins are checked before the
     * game-mode mod's own, as everywhere else a skin name is resolved. Names match exactly.
     */
    public static Optional<String> getSkinRarity(Item item, String skinName) {
        Optional<String> customRarity = CustomGunSkinIndex.getSkinRarity(item, skinName);
        if (customRarity.isPresent()) {
            return customRarity;
        }
        return findSkin(item, skinName).map(GunSkinCatalog.Skin::rarity);
    }

    /**
     * The name of the game-mode mod's skin the stack carries under tQ.y. Empty when the stack has
     * no skin id or the id is not one of its gun's skins.
     */
    public static Optional<String> getSkinName(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return Optional.empty();
        }
        Integer skinId = stack.get(tQ.y);
        if (skinId == null) {
            return Optional.empty();
        }
        for (GunSkinCatalog.Skin skin : skinsOf(BuiltInRegistries.ITEM.getKey(stack.getItem())).values()) {
            if (skin.id() == skinId) {
                return Optional.of(skin.name());
            }
        }
        return Optional.empty();
    }

    /**
     * The id to put under tQ.y for this skin of the gun. Empty for add-on skins, "default" and
     * unknown names.
     */
    public static Optional<Integer> getSkinId(Item item, String skinName) {
        return findSkin(item, skinName).map(GunSkinCatalog.Skin::id);
    }

    /**
     * The names of the game-mode mod's skins for this gun, in the order the game-mode mod lists
     * them. Empty for an unknown gun.
     */
    public static Collection<String> getSkinNames(ResourceLocation gunId) {
        return List.copyOf(skinsOf(gunId).keySet());
    }

    private static Optional<GunSkinCatalog.Skin> findSkin(Item item, String skinName) {
        if (item == null || skinName == null || skinName.isBlank()) {
            return Optional.empty();
        }
        return Optional.ofNullable(skinsOf(BuiltInRegistries.ITEM.getKey(item)).get(skinName));
    }

    private static Map<String, GunSkinCatalog.Skin> skinsOf(ResourceLocation gunId) {
        ensureInitialized();
        return gunId == null ? Map.of() : skinsByGun.getOrDefault(gunId, Map.of());
    }
}
