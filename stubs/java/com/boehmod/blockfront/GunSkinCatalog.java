/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * The game-mode mod's own gun skins: for each gun item id, the skins the gun has, each with the id
 * a stack carries under tQ.y and its rarity (COAL, IRON, LAPIS, GOLD, DIAMOND or OBSIDIAN). The
 * mod's code names no member of the game-mode mod for this, so the stand-in gives it this plainly
 * named one, getGunSkins(). A gun may be listed with no skins.
 */
public final class GunSkinCatalog {
    private static final Map<ResourceLocation, List<Skin>> GUN_SKINS = new LinkedHashMap<>();

    private GunSkinCatalog() {
    }

    /** Every gun, in registration order, with its skins. */
    public static synchronized Map<ResourceLocation, List<Skin>> getGunSkins() {
        Map<ResourceLocation, List<Skin>> copy = new LinkedHashMap<>();
        GUN_SKINS.forEach((gunId, skins) -> copy.put(gunId, List.copyOf(skins)));
        return copy;
    }

    /** Stand-in set-up: lists the gun (once) and adds the given skins to it. */
    public static synchronized void register(ResourceLocation gunId, Skin... skins) {
        GUN_SKINS.computeIfAbsent(gunId, ignored -> new ArrayList<>()).addAll(List.of(skins));
    }

    public record Skin(String name, int id, String rarity) {
    }
}
