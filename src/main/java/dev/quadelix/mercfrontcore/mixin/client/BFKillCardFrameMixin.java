/*
 * Draws a cosmetic frame texture on the kill card just before its pose stack is popped, so the
 * frame shares the card's transforms. The frame id comes from AddonClientData for the shadowed
 * UUID B and is resolved through FrontCoreCosmeticRegistry. A blank id, an unknown frame, a
 * non-positive size or a null texture leaves the card unchanged. Any error is swallowed.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import com.boehmod.blockfront.fq;
import com.boehmod.blockfront.l;

import dev.quadelix.mercfrontcore.addon.FrontCoreCosmeticProvider;
import dev.quadelix.mercfrontcore.addon.FrontCoreCosmeticRegistry;
import dev.quadelix.mercfrontcore.client.data.AddonClientData;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.boehmod.blockfront.qo")
public abstract class BFKillCardFrameMixin {
    @Shadow(remap = false)
    @Final
    private UUID B;

    /**
     * Targeting the popPose call places the draw inside the card's pushed pose; require = 0 lets
     * the mixin load if the call is not found.
     */
    @Inject(
            method = "a(Lnet/minecraft/client/Minecraft;Lcom/boehmod/blockfront/l;Lcom/boehmod/blockfront/fq;Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;IIF)V",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;popPose()V"),
            remap = false,
            require = 0
    )
    private void mercfrontcore$drawKillCardFrame(
            Minecraft client,
            l bfClientManager,
            fq dataHandler,
            GuiGraphics context,
            Font textRenderer,
            int screenWidth,
            int screenHeight,
            float tickDelta,
            CallbackInfo ci
    ) {
        try {
            String frameId = AddonClientData.getInstance().getPlayerKillCardFrame(this.B);
            // A blank id means the player has no frame; isBlank is called directly, so the lookup
            // must not return null.
            if (frameId.isBlank()) {
                return;
            }

            FrontCoreCosmeticProvider.KillCardFrameEntry frame = FrontCoreCosmeticRegistry.getKillCardFrame(frameId);
            // The frame's width and height are passed as texture dimensions to blit, which divides
            // by them, so zero or negative sizes are skipped.
            if (frame == null || frame.width() <= 0 || frame.height() <= 0) {
                return;
            }

            ResourceLocation texture = frame.texture();
            if (texture == null) {
                return;
            }

            // The frame is fixed at 200 by 43 pixels at the top of the screen, centred
            // horizontally. For example, screenWidth 480 gives left = 240 - 100 = 140, and the
            // whole texture from (0,0) to (width,height) is scaled into that box.
            int left = screenWidth / 2 - 100;
            context.blit(texture, left, 0, 200, 43, 0.0F, 0.0F, frame.width(), frame.height(), frame.width(), frame.height());
        } catch (Throwable ignored) {
        }
    }
}
