/*
 * Decides whether a block entity's animated GeckoLib model is baked straight into the chunk mesh
 * that Embeddium is building. render first checks, in order, the block class, a live block entity,
 * the renderer type and the world, and returns PASS at the first check that fails. It then builds
 * a one-off animation state and runs the model's animations. It renders through defaultRender into
 * an fH consumer, which wraps the chunk's vertex consumer and is given the texture sprite's UV
 * bounds. Any RuntimeException thrown while animating or rendering is logged and ends as PASS.
 */
package dev.quadelix.mercfrontcore.client.compat;

import com.boehmod.blockfront.eo;
import com.boehmod.blockfront.fE;
import com.boehmod.blockfront.fH;
import com.boehmod.blockfront.io_2;
import com.boehmod.blockfront.jf;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector2d;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.constant.dataticket.DataTicket;

public final class EmbeddiumBakedEntityBlockCompiler {

    /**
     * PASS leaves the block to normal chunk rendering. OVERRIDE reports that this block has been
     * handled. EmbeddiumCompat turns each value into Embeddium's enum constant of the same name.
     */
    public enum Result {
        PASS,
        OVERRIDE
    }

    private EmbeddiumBakedEntityBlockCompiler() {}

    /**
     * level is the region being compiled, not necessarily the client world. The block entity is
     * looked up in it at pos.
     */
    public static Result render(
            BlockState state,
            BlockPos pos,
            BlockAndTintGetter level,
            VertexConsumer vertexConsumer
    ) {
        if (!(state.getBlock() instanceof jf)) {
            return Result.PASS;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null || blockEntity.isRemoved()) {
            return Result.PASS;
        }

        Minecraft minecraft = Minecraft.getInstance();
        BlockEntityRenderDispatcher dispatcher = minecraft.getBlockEntityRenderDispatcher();
        BlockEntityRenderer<BlockEntity> renderer = dispatcher.getRenderer(blockEntity);
        // Only block entities whose renderer is an fE are baked. Any other renderer gets PASS.
        if (!(renderer instanceof fE<?>)) {
            return Result.PASS;
        }

        fE geoRenderer = (fE) renderer;
        // When a(blockEntity) is false, nothing is drawn, and the result depends only on I().
        if (!geoRenderer.a(blockEntity)) {
            return geoRenderer.I() ? Result.PASS : Result.OVERRIDE;
        }

        // The client world is checked because fH is built from minecraft.level rather than from
        // the region being compiled.
        if (minecraft.level == null) {
            return Result.PASS;
        }

        eo model = (eo) geoRenderer.getGeoModel();
        ResourceLocation texture = model.d(blockEntity);
        // The model texture is looked up as a sprite on the block atlas. Its (U0,V0) and (U1,V1)
        // corners bound the UV range handed to fH.
        TextureAtlasSprite sprite = minecraft.getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(texture);

        // The pose starts as identity and is never translated by pos here.
        PoseStack poseStack = new PoseStack();
        Vector2d uvUpper = new Vector2d(sprite.getU0(), sprite.getV0());
        Vector2d uvLower = new Vector2d(sprite.getU1(), sprite.getV1());
        fH interceptingConsumer = new fH(minecraft.level, vertexConsumer, uvUpper, uvLower);

        // Light is sampled one block above pos, not at the block itself.
        BlockPos lightSamplePos = pos.above();
        int packedLight = LevelRenderer.getLightColor(level, lightSamplePos);

        try {
            GeoAnimatable animatable = (GeoAnimatable)blockEntity;
            long instanceId = geoRenderer.getInstanceId(blockEntity);
            // Limb swing and swing amount are 0, partial tick is 1.0 and the entity is not moving.
            // The tick comes from the animatable itself.
            AnimationState animationState = new AnimationState(animatable, 0.0F, 0.0F, 1.0F, false);
            animationState.setData(DataTickets.TICK, animatable.getTick(blockEntity));
            animationState.setData(DataTickets.BLOCK_ENTITY, blockEntity);

            // Each extra data ticket the model supplies is copied into the same animation state
            // before the animations run.
            model.addAdditionalStateData(
                    animatable,
                    instanceId,
                    (dataTicket, data) -> animationState.setData((DataTicket) dataTicket, data)
            );
            model.handleAnimations(animatable, instanceId, animationState, 1.0F);

            // Render type is null and yaw is 0, with partial tick 1.0. Vertices go to the
            // intercepting consumer instead of the buffer source.
            geoRenderer.defaultRender(
                    poseStack,
                    animatable,
                    minecraft.renderBuffers().bufferSource(),
                    null,
                    interceptingConsumer,
                    0.0F,
                    1.0F,
                    packedLight
            );
        } catch (RuntimeException exception) {
            // The failure is logged, and PASS lets normal rendering draw the block instead.
            io_2.a("Failed to compile Embeddium baked entity block", exception, new Object[0]);
            return Result.PASS;
        }

        // Even after a successful bake, creative-mode players get PASS so normal rendering also
        // runs. Everyone else gets OVERRIDE.
        return minecraft.player != null && minecraft.player.isCreative() ? Result.PASS : Result.OVERRIDE;
    }
}
