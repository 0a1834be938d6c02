/*
 * Turns the version checker's onUpdate call inside the client manager's update method into a
 * no-op, so that call does nothing on any update pass.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import com.boehmod.blockfront.it_2;
import com.boehmod.blockfront.l;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(l.class)
public abstract class BFClientManagerUpdateMixin {
    /**
     * The handler receives the checker the call was aimed at and ignores it; require = 0 lets
     * loading continue if the call site is absent.
     */
    @Redirect(
            method = "update(Lnet/minecraft/client/Minecraft;Ljava/util/Random;Lnet/minecraft/client/multiplayer/ClientLevel;Lnet/minecraft/client/player/LocalPlayer;Lcom/boehmod/blockfront/common/player/PlayerCloudData;Lcom/boehmod/blockfront/client/player/BFClientPlayerData;FLnet/minecraft/world/phys/Vec3;Lnet/minecraft/core/BlockPos;)V",
            at = @At(value = "INVOKE", target = "Lcom/boehmod/blockfront/client/BFVersionChecker;onUpdate()V"),
            require = 0
    )
    private void mercfrontcore$skipVersionCheckerUpdate(it_2 checker) {
    }
}
