/*
 * Overrides the return value of the player-data method as() with replay aim state. The live player
 * matching the shadowed UUID M is checked first, and if it reports replay aiming the result
 * becomes true. Otherwise a recorded aim state from AddonClientData for M, when present, replaces
 * the result. With neither, the method's own value stands.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.entity.ReplayAimTrackedPlayer;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.boehmod.blockfront.common.player.b")
public abstract class BFCommonPlayerReplayAimMixin {
    @Shadow(remap = false)
    protected UUID M;

    @Shadow(remap = false)
    protected boolean gW;

    /**
     * Injecting at RETURN with cancellable lets the original computation run first and then
     * overwrite its result.
     */
    @Inject(method = "as()Z", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
    private void mercfrontcore$useRecordedAimState(CallbackInfoReturnable<Boolean> cir) {
        var player = this.mercfrontcore$getClientPlayer();
        if (player instanceof ReplayAimTrackedPlayer trackedPlayer && trackedPlayer.mercfrontcore$isReplayAiming()) {
            cir.setReturnValue(true);
            return;
        }

        // A null result means no state is recorded for this UUID, so the original return is kept;
        // a recorded false can switch off aiming that the original reported.
        Boolean aiming = AddonClientData.getInstance().getReplayAimState(this.M);
        if (aiming != null) {
            cir.setReturnValue(aiming);
        }
    }

    /**
     * Returns null when there is no client, no loaded level or no UUID yet; otherwise the level's
     * player with that UUID, which can itself be null.
     */
    @org.jetbrains.annotations.Nullable
    private Player mercfrontcore$getClientPlayer() {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.level == null || this.M == null) {
            return null;
        }

        return client.level.getPlayerByUUID(this.M);
    }
}
