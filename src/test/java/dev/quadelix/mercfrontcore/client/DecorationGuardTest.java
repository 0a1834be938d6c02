/*
 * Checks that the block-entity render dispatcher swallows a missing-model error for
 * bf:decoration_block but not for bf:sandbags, and that other failures still propagate. Each test
 * places a block entity through placed, which registers an empty renderer for its class. It then
 * calls dispatcher.render with a lambda that either throws or counts a draw, so the outcome
 * depends only on the block and the thrown exception.
 */
package dev.quadelix.mercfrontcore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.quadelix.mercfrontcore.StandInHostFixture;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

/** The client draws block entities through the dispatcher; a decoration block may lack its model. */
class DecorationGuardTest {
    /**
     * Both tests throw this exact message, so the block is the only thing that differs between
     * them.
     */
    private static final String MISSING_MODEL = "Unable to find model bf:geo/block/decoration_null_3.geo.json";

    private static final class DecorationEntity extends BlockEntity {
        DecorationEntity(BlockPos pos, Block block) {
            super(pos, block.defaultBlockState());
        }
    }

    private static Block block(String path) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("bf", path);
        // The lookup runs first because both tests share the global registry and would otherwise
        // register the same id twice.
        return BuiltInRegistries.BLOCK.containsKey(id) ? BuiltInRegistries.BLOCK.get(id) : BuiltInRegistries.BLOCK.register(id, new Block());
    }

    private static BlockEntity placed(Block block) throws Exception {
        Minecraft minecraft = StandInHostFixture.host().minecraft();
        BlockEntity entity = new DecorationEntity(new BlockPos(1, 64, 1), block);
        entity.setLevel(minecraft.level);
        // Gives the dispatcher a renderer for DecorationEntity; the anonymous class overrides
        // nothing.
        minecraft.getBlockEntityRenderDispatcher().register(DecorationEntity.class, new BlockEntityRenderer<DecorationEntity>() { });
        return entity;
    }

    @Test
    void aDecorationBlocksMissingModelIsSwallowedAndRenderingGoesOn() throws Exception {
        BlockEntityRenderDispatcher dispatcher = StandInHostFixture.host().minecraft().getBlockEntityRenderDispatcher();
        BlockEntity decoration = placed(block("decoration_block"));
        AtomicInteger draws = new AtomicInteger();

        dispatcher.render(decoration, () -> {
            throw new RuntimeException(MISSING_MODEL);
        });
        // This second call proves rendering goes on after the swallowed failure, since draws must
        // then read exactly 1.
        dispatcher.render(decoration, draws::incrementAndGet);

        assertEquals(1, draws.get());
        // Another exception from the same decoration block still escapes, so being a decoration
        // block is not enough to have an error swallowed.
        assertThrows(IllegalStateException.class, () -> dispatcher.render(decoration, () -> {
            throw new IllegalStateException("Broken decoration renderer");
        }));
    }

    @Test
    void anotherBlocksMissingModelStillSurfaces() throws Exception {
        BlockEntityRenderDispatcher dispatcher = StandInHostFixture.host().minecraft().getBlockEntityRenderDispatcher();
        BlockEntity other = placed(block("sandbags"));

        // Same message, other block: here the error reaches the caller.
        assertThrows(RuntimeException.class, () -> dispatcher.render(other, () -> {
            throw new RuntimeException(MISSING_MODEL);
        }));
    }
}
