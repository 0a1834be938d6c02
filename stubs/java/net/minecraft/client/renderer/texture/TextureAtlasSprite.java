/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A sprite covering the whole atlas: the stand-in has no stitched atlas. */
public class TextureAtlasSprite {
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation contents() {
        return name;
    }

    public float getU0() {
        return 0.0F;
    }

    public float getV0() {
        return 0.0F;
    }

    public float getU1() {
        return 1.0F;
    }

    public float getV1() {
        return 1.0F;
    }
}
