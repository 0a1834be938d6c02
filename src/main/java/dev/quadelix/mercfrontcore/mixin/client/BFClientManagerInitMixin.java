/*
 * Fetches the client manager's version checker by reflection through its public getVersionChecker
 * method once the constructor has finished, and hands it to BlockFrontUpdateSuppressor.suppress.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import com.boehmod.blockfront.l;

import dev.quadelix.mercfrontcore.client.BlockFrontUpdateSuppressor;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(l.class)
public abstract class BFClientManagerInitMixin {
    /**
     * Injecting at TAIL means the constructor has finished before the checker is fetched; require
     * = 0 keeps loading going if the constructor signature differs.
     */
    @Inject(method = "<init>(Lnet/minecraft/client/Minecraft;)V", at = @At("TAIL"), require = 0)
    private void mercfrontcore$suppressVersionCheckerAtInit(Minecraft minecraft, CallbackInfo ci) {
        try {
            Object checker = l.class.getMethod("getVersionChecker").invoke(this);
            BlockFrontUpdateSuppressor.suppress(checker);
        } catch (Throwable ignored) {
        }
    }
}
