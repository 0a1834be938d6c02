/*
 * Keeps the mod id and turns paths into resource ids in that namespace.
 */
package dev.quadelix.mercfrontcore;

import net.minecraft.resources.ResourceLocation;

public final class AddonConstants {
    public static final String MOD_ID = "mercfrontcore";

    private AddonConstants() {
    }

    /**
     * For example, id("foo") gives mercfrontcore:foo.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
