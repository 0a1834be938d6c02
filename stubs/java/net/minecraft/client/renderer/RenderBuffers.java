/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource bufferSource = type -> null;

    public MultiBufferSource bufferSource() {
        return bufferSource;
    }
}
