/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.minecraft.core.component.DataComponentType;

/** The mod's item data components that the mod reads and writes on gun stacks. */
public final class tQ {
    /** The gun's skin: the id of one of the gun's skins (see GunSkinCatalog). */
    public static final DataComponentType<Integer> y = new DataComponentType<>("bf:skin");
    /** The pattern's mint (wear) on a 0..1 scale. */
    public static final DataComponentType<Double> P = new DataComponentType<>("bf:pattern_mint");
    /** Whether the gun shows a pattern. */
    public static final DataComponentType<Boolean> Q = new DataComponentType<>("bf:has_pattern");
    public static final DataComponentType<Integer> R = new DataComponentType<>("bf:pattern_width");
    public static final DataComponentType<Integer> S = new DataComponentType<>("bf:pattern_height");
    /** The pattern's name. */
    public static final DataComponentType<String> T = new DataComponentType<>("bf:pattern");

    private tQ() {
    }
}
