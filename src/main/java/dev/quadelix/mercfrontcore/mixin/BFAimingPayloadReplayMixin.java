/*
 * After the static method a(payload, context) of the targeted class returns, reads an aiming flag
 * from the payload through its public no-argument method bY and passes it with the sending player
 * to MercFrontCoreServerEvents.syncReplayAimState. @Pseudo lets the mixin apply without the target
 * class at compile time, and @Coerce lets the payload be taken as a plain Object.
 */
package dev.quadelix.mercfrontcore.mixin;

import dev.quadelix.mercfrontcore.server.event.MercFrontCoreServerEvents;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.boehmod.blockfront.sj")
public abstract class BFAimingPayloadReplayMixin {
    @Inject(
        method = "a(Lcom/boehmod/blockfront/sj;Lnet/neoforged/neoforge/network/handling/IPayloadContext;)V",
        at = @At("TAIL"),
        remap = false
    )
    private static void mercfrontcore$syncReplayAimFromNativePacket(@Coerce Object payload,
                                                                    IPayloadContext context,
                                                                    CallbackInfo ci) {
        // Only server-side contexts with a ServerPlayer are synced; anything else returns.
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        try {
            // getMethod finds public methods only. If bY is absent or the call fails, the
            // ReflectiveOperationException is swallowed and no sync happens.
            Method isAimingMethod = payload.getClass().getMethod("bY");
            boolean isAiming = (boolean) isAimingMethod.invoke(payload);
            MercFrontCoreServerEvents.syncReplayAimState(player, isAiming);
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
