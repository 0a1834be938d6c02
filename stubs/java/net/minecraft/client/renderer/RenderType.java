/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    /** Entity geometry with the texture, cut out where transparent, both faces drawn. */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull[" + texture + "]");
    }

    @Override
    public String toString() {
        return name;
    }
}
