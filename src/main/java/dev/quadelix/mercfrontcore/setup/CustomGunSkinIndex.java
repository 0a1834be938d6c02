package dev.quadelix.mercfrontcore.setup;

import com.boehmod.blockfront.tQ;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.addon.FrontCoreCosmeticProvider;
import dev.quadelix.mercfrontcore.addon.FrontCoreCosmeticRegistry;
import dev.quadelix.mercfrontcore.util.AddonUtils;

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
 * Index of the gun skins that add-ons supply through the cosmetic registry, per gun item id and
 * then per skin name. A stack wears such a skin by carrying its name in the stack's custom data;
 * its texture then replaces the gun's own. The index is built once, on first use, from the
 * providers registered by then.
 */
public final class CustomGunSkinIndex {
    private static final String CUSTOM_SKIN_KEY = AddonConstants.id("custom_skin").toString();

    private static volatile Map<ResourceLocation, Map<String, FrontCoreCosmeticProvider.CustomGunSkinEntry>> skinsByGun = Map.of();
    private static volatile boolean initialized = false;

    private CustomGunSkinIndex() {
    }

    /**
     * Reads every provider's custom gun skins once. When several providers define the same skin of
     * the same gun, the one whose display name sorts first wins, as for kill card frames. Every
     * lookup below calls this itself.
     */
    public static void ensureInitialized() {
        if (initialized) {
            return;
        }
        synchronized (CustomGunSkinIndex.class) {
            if (initialized) {
                return;
            }
            Map<ResourceLocation, Map<String, FrontCoreCosmeticProvider.CustomGunSkinEntry>> index = new LinkedHashMap<>();
            for (FrontCoreCosmeticProvider provider : FrontCoreCosmeticRegistry.all()) {
                provider.customGunSkins().forEach((gunId, skins) -> skins.forEach((skinName, entry) -> {
                    // Blank names and entries without a texture cannot be worn, so they are left out.
                    if (gunId != null && skinName != null && !skinName.isBlank() && entry != null && entry.texture() != null) {
                        index.computeIfAbsent(gunId, ignored -> new LinkedHashMap<>()).putIfAbsent(skinName, entry);
                    }
                }));
            }
            index.replaceAll((gunId, skins) -> Collections.unmodifiableMap(skins));
            skinsByGun = index;
            initialized = true;
        }
    }

    /**
     * Names match exactly.
     */
    public static boolean hasSkin(Item item, String skinName) {
        return findSkin(item, skinName).isPresent();
    }

    /**
     * Puts the add-on skin on the stack in place of any skin of the game-mode mod (tQ.y is
     * removed). An unknown skin leaves the stack as it is. Returns whether the stack changed.
     */
    public static boolean applyCustomSkin(ItemStack stack, Item item, String skinName) {
        if (stack == null || stack.isEmpty() || !hasSkin(item, skinName)) {
            return false;
        }
        boolean changed = stack.remove(tQ.y) != null;
        return AddonUtils.writeCustomString(stack, CUSTOM_SKIN_KEY, skinName) || changed;
    }

    /**
     * Takes an add-on skin off the stack. Returns whether the stack carried one.
     */
    public static boolean clearCustomSkin(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        return AddonUtils.writeCustomString(stack, CUSTOM_SKIN_KEY, "");
    }

    /**
     * The add-on skin the stack wears. A name that no provider defines for the stack's gun (for
     * example after its add-on was removed) counts as none.
     */
    public static Optional<String> getAppliedCustomSkinName(ItemStack stack) {
        return findAppliedSkin(stack).map(Map.Entry::getKey);
    }

    /**
     * The texture of the add-on skin the stack wears, as the provider gives it.
     */
    public static Optional<ResourceLocation> getAppliedCustomSkinTexture(ItemStack stack) {
        return findAppliedSkin(stack).map(entry -> entry.getValue().texture());
    }

    /**
     * The rarity of an add-on skin of this gun, kept as the provider wrote it.
     */
    public static Optional<String> getSkinRarity(Item item, String skinName) {
        return findSkin(item, skinName).map(FrontCoreCosmeticProvider.CustomGunSkinEntry::rarity);
    }

    /**
     * The names of the add-on skins for this gun. Empty for an unknown gun.
     */
    public static Collection<String> getSkinNames(ResourceLocation gunId) {
        ensureInitialized();
        return gunId == null ? List.of() : List.copyOf(skinsByGun.getOrDefault(gunId, Map.of()).keySet());
    }

    private static Optional<Map.Entry<String, FrontCoreCosmeticProvider.CustomGunSkinEntry>> findAppliedSkin(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return Optional.empty();
        }
        String skinName = AddonUtils.readCustomString(stack, CUSTOM_SKIN_KEY);
        return findSkin(stack.getItem(), skinName).map(entry -> Map.entry(skinName, entry));
    }

    private static Optional<FrontCoreCosmeticProvider.CustomGunSkinEntry> findSkin(Item item, String skinName) {
        if (item == null || skinName == null || skinName.isBlank()) {
            return Optional.empty();
        }
        ensureInitialized();
        Map<String, FrontCoreCosmeticProvider.CustomGunSkinEntry> skins = skinsByGun.get(BuiltInRegistries.ITEM.getKey(item));
        return skins == null ? Optional.empty() : Optional.ofNullable(skins.get(skinName));
    }
}
