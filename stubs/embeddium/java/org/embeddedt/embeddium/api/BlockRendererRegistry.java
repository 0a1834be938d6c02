/*
 * Stand-in for Embeddium (stubs/embeddium, on the tests' class path only; not part of the mod): the
 * members the mod reaches by reflection, and a chunk builder's step for one block.
 */
package org.embeddedt.embeddium.api;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Custom block renderers: populators give each block its renderers when a chunk is built. */
public final class BlockRendererRegistry {
    private static final BlockRendererRegistry INSTANCE = new BlockRendererRegistry();

    private final List<RenderPopulator> populators = new CopyOnWriteArrayList<>();

    private BlockRendererRegistry() {
    }

    public static BlockRendererRegistry instance() {
        return INSTANCE;
    }

    public void registerRenderPopulator(RenderPopulator populator) {
        populators.add(populator);
    }

    /**
     * The chunk builder's step for one block: the renderers the populators give it draw it into the
     * chunk's consumer, in order, until one overrides. PASS when none does: the block is then drawn
     * the normal way.
     */
    public RenderResult compileBlock(Context context, VertexConsumer chunkConsumer) {
        List<Renderer> renderers = new ArrayList<>();
        for (RenderPopulator populator : populators) {
            populator.fillCustomRenderers(renderers, context);
        }
        Random random = new Random(context.pos().hashCode());
        for (Renderer renderer : renderers) {
            if (renderer.renderBlock(context, random, chunkConsumer) == RenderResult.OVERRIDE) {
                return RenderResult.OVERRIDE;
            }
        }
        return RenderResult.PASS;
    }

    public interface Renderer {
        RenderResult renderBlock(Context context, Random random, VertexConsumer consumer);
    }

    public interface RenderPopulator {
        void fillCustomRenderers(List<Renderer> resultList, Context context);
    }

    public enum RenderResult {
        PASS,
        OVERRIDE
    }

    /** The block being built into the chunk: its state, its position and the chunk's view of the level. */
    public record Context(BlockState state, BlockPos pos, BlockAndTintGetter localSlice) {
    }
}
