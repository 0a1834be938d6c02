/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockEntityRenderDispatcher {
    private final Map<Class<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    public <E extends BlockEntity> void register(Class<E> type, BlockEntityRenderer<E> renderer) {
        renderers.put(type, renderer);
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getClass());
    }

    /**
     * No catch here; the game turns a failure into a crash report naming the block entity.
     */
    private static void tryRender(BlockEntity blockEntity, Runnable renderer) {
        renderer.run();
    }

    public <E extends BlockEntity> void render(E blockEntity, Runnable draw) {
        if (getRenderer(blockEntity) != null) {
            tryRender(blockEntity, draw);
        }
    }
}
