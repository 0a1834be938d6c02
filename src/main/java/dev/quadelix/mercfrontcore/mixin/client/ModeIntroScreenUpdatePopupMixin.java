/*
 * Cancels method_675 at its head, so its body never runs and the version checker passed in is
 * ignored; require = 0 skips the hook if the target is missing.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import com.boehmod.blockfront.cV;
import com.boehmod.blockfront.it_2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(cV.class)
public abstract class ModeIntroScreenUpdatePopupMixin {

    @Inject(method = "method_675(Lcom/boehmod/blockfront/client/BFVersionChecker;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void mercfrontcore$skipUpdatePopup(it_2 checker, CallbackInfo ci) {
        ci.cancel();
    }
}
