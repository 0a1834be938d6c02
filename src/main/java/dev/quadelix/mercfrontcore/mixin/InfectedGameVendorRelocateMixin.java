/*
 * After pz.relocateVendor has moved the vendor, queues a vendor track resync for that same game
 * through MercFrontCoreServerEvents.
 */
package dev.quadelix.mercfrontcore.mixin;

import com.boehmod.blockfront.nj;
import com.boehmod.blockfront.pz;

import dev.quadelix.mercfrontcore.server.event.MercFrontCoreServerEvents;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(pz.class)
public abstract class InfectedGameVendorRelocateMixin {
    @Inject(
            method = "relocateVendor(Lnet/minecraft/server/level/ServerLevel;Lcom/boehmod/blockfront/util/math/FDSPose;)V",
            at = @At("TAIL")
    )
    private void mercfrontcore$queueVendorResyncOnRelocate(ServerLevel world, nj pose, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a pz at compile time.
        // At run time this is the pz instance whose vendor just moved.
        MercFrontCoreServerEvents.queueVendorTrackSyncForGame(world, (pz) (Object) this, 100);
    }
}
