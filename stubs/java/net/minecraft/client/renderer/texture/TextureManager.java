/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** The client's textures by id. A dynamic texture gets the id minecraft:dynamic/<name>_<n>, n counting from 1 per name. */
public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();
    private final Map<String, Integer> dynamicCounts = new HashMap<>();

    public ResourceLocation register(String name, DynamicTexture texture) {
        int n = dynamicCounts.merge(name, 1, Integer::sum);
        ResourceLocation id = ResourceLocation.withDefaultNamespace("dynamic/" + name + "_" + n);
        textures.put(id, texture);
        return id;
    }

    /** Stand-in hook: the texture registered under the id, or null. */
    public DynamicTexture getTexture(ResourceLocation id) {
        return textures.get(id);
    }
}
