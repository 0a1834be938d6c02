/*
 * Tests the Embeddium block-renderer hook for block entities. build registers a CrateRenderer for
 * Crate and puts the block state, position and a lookup returning the crate into a Context. It
 * then compiles the block into a ChunkBuffer that records each vertex call as text. OVERRIDE and
 * one vertex are expected for a jf block whose renderer's a returns true, and PASS with nothing
 * written otherwise. The second test reloads EmbeddiumCompat in a loader that hides every
 * org.embeddedt class. It checks that registration prints nothing about Embeddium yet still marks
 * itself attempted.
 */
package dev.quadelix.mercfrontcore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.boehmod.blockfront.eo;
import com.boehmod.blockfront.fE;
import com.boehmod.blockfront.jf;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.quadelix.mercfrontcore.StandInHostFixture;
import dev.quadelix.mercfrontcore.client.compat.EmbeddiumCompat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.embeddedt.embeddium.api.BlockRendererRegistry;
import org.embeddedt.embeddium.api.BlockRendererRegistry.RenderResult;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** Embeddium (its stand-in is on the tests' class path) builds a chunk holding the game-mode mod's entity blocks. */
class EmbeddiumBakingTest {
    /**
     * Implements GeoAnimatable so the crate can be handed to the GeckoLib-based renderer; getTick
     * returns a fixed 0.0 because no animation is checked.
     */
    private static final class Crate extends BlockEntity implements GeoAnimatable {
        Crate(BlockPos pos, Block block) {
            super(pos, block.defaultBlockState());
        }

        @Override
        public double getTick(Object object) {
            return 0.0;
        }
    }

    /** A renderer of the game-mode mod that draws one vertex of its model, or can't bake at all. */
    private static final class CrateRenderer extends fE<Crate> {
        /**
         * Returned from a(BlockEntity); the test sets it to false to get PASS from the registry
         * and an empty chunk.
         */
        private final boolean bakes;

        CrateRenderer(boolean bakes) {
            super(new eo<>() {
                @Override
                public ResourceLocation d(BlockEntity blockEntity) {
                    // The model answers with the fixed id bf:block/crate, and the texture method
                    // reuses that id.
                    return ResourceLocation.fromNamespaceAndPath("bf", "block/crate");
                }

                @Override
                public ResourceLocation getTextureResource(Crate animatable) {
                    return d(animatable);
                }
            });
            this.bakes = bakes;
        }

        @Override
        public boolean a(BlockEntity blockEntity) {
            return bakes;
        }

        @Override
        public boolean I() {
            return true;
        }

        @Override
        public void defaultRender(PoseStack poseStack, Crate animatable, MultiBufferSource bufferSource, RenderType renderType,
                VertexConsumer buffer, float yaw, float partialTick, int packedLight) {
            // Writes one vertex and its UV, which ChunkBuffer records as the two strings
            // "0.5,1.0,0.5" and "uv 0.25,0.75" that the first test expects.
            buffer.addVertex(0.5F, 1.0F, 0.5F).setUv(0.25F, 0.75F);
        }
    }

    /**
     * Records vertex calls as text in call order, so a test can compare what reached the chunk
     * with a plain list.
     */
    private static final class ChunkBuffer implements VertexConsumer {
        final List<String> vertices = new ArrayList<>();

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // String concatenation prints 0.5F as 0.5 and 1.0F as 1.0, which gives "0.5,1.0,0.5".
            vertices.add(x + "," + y + "," + z);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            vertices.add("uv " + u + "," + v);
            return this;
        }
    }

    private static RenderResult build(Block block, boolean bakes, ChunkBuffer chunk) throws Exception {
        Minecraft minecraft = StandInHostFixture.host().minecraft();
        BlockPos pos = new BlockPos(4, 70, 4);
        Crate crate = new Crate(pos, block);
        // Registered on every call with that call's bakes flag.
        minecraft.getBlockEntityRenderDispatcher().register(Crate.class, new CrateRenderer(bakes));
        BlockRendererRegistry.Context context = new BlockRendererRegistry.Context(block.defaultBlockState(), pos,
                at -> at.equals(pos) ? crate : null);
        return BlockRendererRegistry.instance().compileBlock(context, chunk);
    }

    @Test
    void anEntityBlockWhoseRendererBakesIsDrawnIntoTheChunkAndOthersPass() throws Exception {
        ChunkBuffer chunk = new ChunkBuffer();
        assertEquals(RenderResult.OVERRIDE, build(new jf(), true, chunk));
        assertEquals(List.of("0.5,1.0,0.5", "uv 0.25,0.75"), chunk.vertices);

        ChunkBuffer unbaked = new ChunkBuffer();
        // Same block type, but the renderer's a returns false, so the result is PASS.
        assertEquals(RenderResult.PASS, build(new jf(), false, unbaked));
        // A plain Block with a baking renderer also gets PASS, so OVERRIDE needs both the block
        // type and the renderer's true answer.
        assertEquals(RenderResult.PASS, build(new Block(), true, unbaked));
        // Both PASS builds wrote into one shared buffer, and it stayed empty.
        assertTrue(unbaked.vertices.isEmpty());
    }

    @Test
    void withoutEmbeddiumTheRegistrationStaysSilent() throws Exception {
        ClassLoader parent = EmbeddiumCompat.class.getClassLoader();
        // Throws ClassNotFoundException for any org.embeddedt. class, defines EmbeddiumCompat
        // itself, and hands every other name to the parent. This way only the fresh copy's
        // references to Embeddium fail.
        ClassLoader withoutEmbeddium = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("org.embeddedt.")) {
                    throw new ClassNotFoundException(name);
                }
                if (!name.equals(EmbeddiumCompat.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                // Reads the same .class bytes the parent uses; with plain delegation,
                // super.loadClass would return the parent's copy, which can see Embeddium.
                try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] bytes = in.readAllBytes();
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        Class<?> compat = withoutEmbeddium.loadClass(EmbeddiumCompat.class.getName());

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures System.out so the test can check what registration printed; the finally block
        // restores the original stream even if invoke throws.
        System.setOut(new PrintStream(printed, true));
        try {
            // A static method is invoked reflectively on the reloaded copy, with a null receiver.
            compat.getMethod("registerBakedEntityBlockCompat").invoke(null);
        } finally {
            System.setOut(out);
        }

        assertFalse(printed.toString().contains("Embeddium"));
        // The static field belongs to the reloaded class, so it reflects only this call and not
        // any state left by the other test.
        Field attempted = compat.getDeclaredField("attemptedRegistration");
        attempted.setAccessible(true);
        assertTrue(attempted.getBoolean(null));
    }
}
