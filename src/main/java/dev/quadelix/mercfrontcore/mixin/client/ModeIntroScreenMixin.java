/*
 * Sends the intro screen's method_684 button handler to ForcedTitleScreen through two hooks. Both
 * use require = 0, so either may fail to apply without stopping the game. When the head injection
 * applies, it opens ForcedTitleScreen and cancels, so neither the body nor the redirect inside it
 * runs.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import com.boehmod.blockfront.cV;

import dev.quadelix.mercfrontcore.MercFrontCore;
import dev.quadelix.mercfrontcore.client.screen.ForcedTitleScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(cV.class)
public abstract class ModeIntroScreenMixin {

    @Inject(method = "method_684(Lnet/minecraft/client/gui/components/Button;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void mercfrontcore$openForcedVanillaTitleAfterOfflineChoice(Button button, CallbackInfo ci) {
        Minecraft client = Minecraft.getInstance();
        // A null client returns without cancelling, so the original handler runs.
        if (client == null) {
            return;
        }

        MercFrontCore.LOGGER.info("FrontCore offline flow: ModeIntroScreen.method_684 intercepted, forcing ForcedTitleScreen");
        client.setScreen(new ForcedTitleScreen());
        ci.cancel();
    }

    /**
     * Swaps the result of getNextIntroScreen() inside the body for a new ForcedTitleScreen, which
     * only matters when the head injection is absent.
     */
    @Redirect(method = "method_684(Lnet/minecraft/client/gui/components/Button;)V", at = @At(value = "INVOKE", target = "Lcom/boehmod/blockfront/client/screen/intro/BFIntroScreen;getNextIntroScreen()Lnet/minecraft/client/gui/screens/Screen;"), require = 0)
    private Screen mercfrontcore$redirectOfflineNextIntroScreen() {
        MercFrontCore.LOGGER.info("FrontCore offline flow: redirected BFIntroScreen.getNextIntroScreen() from ModeIntroScreen.method_684 to ForcedTitleScreen");
        return new ForcedTitleScreen();
    }
}
