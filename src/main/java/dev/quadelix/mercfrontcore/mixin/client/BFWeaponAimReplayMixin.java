/*
 * Replaces two aim checks inside a weapon-rendering method so drawn players follow replay aim
 * state. The first redirect covers the rendered player's data call as(): a player reporting replay
 * aiming wins, then a recorded state from AddonClientData, then the original call made
 * reflectively. The second redirect covers a read of the static field gW and prefers the recorded
 * state before reading the field reflectively. Neither sets require = 0, so a target that is not
 * found makes the mixin fail to apply.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.entity.ReplayAimTrackedPlayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "com.boehmod.blockfront.rG")
public abstract class BFWeaponAimReplayMixin {
    /**
     * A redirect handler receives the call's receiver first and then the enclosing method's
     * arguments, which is how the rendered player is reached.
     */
    @Redirect(
            method = "a(Lnet/minecraft/client/Minecraft;ZLnet/minecraft/client/model/PlayerModel;Lcom/boehmod/blockfront/fo;Lnet/minecraft/client/player/AbstractClientPlayer;FF)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/boehmod/blockfront/fo;as()Z"
            ),
            remap = false
    )
    private boolean mercfrontcore$useRenderedPlayerReplayAim(
            @Coerce Object playerData,
            Minecraft client,
            boolean localPlayer,
            PlayerModel<?> model,
            @Coerce Object renderedPlayerData,
            AbstractClientPlayer player,
            float animationTick,
            float partialTick
    ) {
        if (player instanceof ReplayAimTrackedPlayer replayAimTrackedPlayer && replayAimTrackedPlayer.mercfrontcore$isReplayAiming()) {
            return true;
        }

        Boolean aiming = AddonClientData.getInstance().getReplayAimState(player.getUUID());
        if (aiming != null) {
            return aiming;
        }

        // @Coerce delivers the receiver as Object, so as is called reflectively, and any failure
        // counts as not aiming.
        try {
            return (boolean) playerData.getClass().getMethod("as").invoke(playerData);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * A static field read has no receiver, so this handler takes only the enclosing method's
     * arguments.
     */
    @Redirect(
            method = "a(Lnet/minecraft/client/Minecraft;ZLnet/minecraft/client/model/PlayerModel;Lcom/boehmod/blockfront/fo;Lnet/minecraft/client/player/AbstractClientPlayer;FF)V",
            at = @At(
                    value = "FIELD",
                    target = "Lcom/boehmod/blockfront/rG;gW:Z"
            ),
            remap = false
    )
    private boolean mercfrontcore$useReplayAimForLocalBranch(
            Minecraft client,
            boolean localPlayer,
            PlayerModel<?> model,
            @Coerce Object renderedPlayerData,
            AbstractClientPlayer player,
            float animationTick,
            float partialTick
    ) {
        // Unlike the first redirect, ReplayAimTrackedPlayer is not consulted here; only a recorded
        // state overrides the field.
        Boolean aiming = AddonClientData.getInstance().getReplayAimState(player.getUUID());
        if (aiming != null) {
            return aiming;
        }

        // getBoolean(null) reads gW as a public static field; a failed lookup or read yields
        // false.
        try {
            Class<?> weaponClass = Class.forName("com.boehmod.blockfront.rG");
            return weaponClass.getField("gW").getBoolean(null);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
