/*
 * Makes the version checker report no update and skip its update step. Both hooks act at method
 * head, so neither original body runs.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import com.boehmod.blockfront.it_2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(it_2.class)
public abstract class BFVersionCheckerMixin {
    /**
     * Setting a return value at HEAD cancels the method, so it returns false.
     */
    @Inject(method = "hasUpdate()Z", at = @At("HEAD"), cancellable = true, require = 0)
    private void mercfrontcore$neverReportUpdates(CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(false);
    }

    /**
     * Cancelling at HEAD skips the whole onUpdate body.
     */
    @Inject(method = "onUpdate()V", at = @At("HEAD"), cancellable = true, require = 0)
    private void mercfrontcore$skipVersionChecks(CallbackInfo ci) {
        ci.cancel();
    }
}
