/*
 * Wraps block-entity rendering so that a bf:decoration_block whose geo model cannot be found is
 * skipped instead of throwing. Other blocks, and entities with no level or already removed, go
 * through the normal method. For the decoration block, the renderer runs inside this hook and the
 * original tryRender is cancelled.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockEntityRenderDispatcher.class)
public abstract class BlockEntityRenderDispatcherDecorationGuardMixin {
    @Inject(
            method = "tryRender(Lnet/minecraft/world/level/block/entity/BlockEntity;Ljava/lang/Runnable;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private static void mercfrontcore$skipBrokenBfDecoration(
            BlockEntity blockEntity,
            Runnable renderer,
            CallbackInfo ci
    ) {
        // These cases return without cancelling, so the original method handles them unchanged.
        if (blockEntity == null || blockEntity.getLevel() == null || blockEntity.isRemoved()) {
            return;
        }

        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(blockEntity.getBlockState().getBlock());
        if (!ResourceLocation.fromNamespaceAndPath("bf", "decoration_block").equals(blockId)) {
            return;
        }

        // Running the renderer here lets its exception be inspected, and cancelling afterwards
        // stops the original from running it a second time.
        try {
            renderer.run();
        } catch (RuntimeException exception) {
            String message = exception.getMessage();
            // Only the missing-model error for decoration_null_ geo paths is suppressed; any other
            // RuntimeException, or one with a null message, is rethrown.
            if (message != null
                    && message.contains("bf:geo/block/decoration_null_")
                    && message.contains("Unable to find model")) {
                ci.cancel();
                return;
            }

            throw exception;
        }

        ci.cancel();
    }
}
