/*
 * Adds a replay-aiming boolean to each Player's synched entity data and exposes it through the
 * ReplayAimTrackedPlayer methods. The accessor id is registered once, when the class loads. The
 * default of false is defined when each player builds its data, and get and set then read and
 * write that entry, with changes carried to clients by the usual entity data sync.
 */
package dev.quadelix.mercfrontcore.mixin;

import dev.quadelix.mercfrontcore.entity.ReplayAimTrackedPlayer;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerReplayAimTrackedMixin implements ReplayAimTrackedPlayer {
    @Unique
    private static final EntityDataAccessor<Boolean> MERCFRONTCORE_REPLAY_AIMING =
            SynchedEntityData.defineId(Player.class, EntityDataSerializers.BOOLEAN);

    @Inject(method = "defineSynchedData(Lnet/minecraft/network/syncher/SynchedEntityData$Builder;)V", at = @At("TAIL"))
    private void mercfrontcore$initReplayAimTracker(SynchedEntityData.Builder builder, CallbackInfo ci) {
        // Defining at TAIL adds the entry after the vanilla ones. A get or set on this accessor
        // before the entry exists would fail, because the id would have no value.
        builder.define(MERCFRONTCORE_REPLAY_AIMING, false);
    }

    @Override
    public boolean mercfrontcore$isReplayAiming() {
        return ((Player) (Object) this).getEntityData().get(MERCFRONTCORE_REPLAY_AIMING);
    }

    @Override
    public void mercfrontcore$setReplayAiming(boolean aiming) {
        ((Player) (Object) this).getEntityData().set(MERCFRONTCORE_REPLAY_AIMING, aiming);
    }
}
