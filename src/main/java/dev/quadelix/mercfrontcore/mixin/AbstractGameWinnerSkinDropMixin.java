/*
 * Calls WinnerSkinDropManager.maybeAwardWinnerSkin at the end of two AbstractGame methods. After
 * onPlayerMatchFinished it is called once for that player with the win flag the method received.
 * After finishMatch it is called for every UUID in allPlayers, with the flag worked out from the
 * winning team data. A player covered by both methods reaches maybeAwardWinnerSkin through both
 * hooks in the same match.
 */
package dev.quadelix.mercfrontcore.mixin;

import dev.quadelix.mercfrontcore.data.WinnerSkinDropManager;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.boehmod.blockfront.game.AbstractGame")
public abstract class AbstractGameWinnerSkinDropMixin {

    @Inject(
            method = "onPlayerMatchFinished(Lcom/boehmod/blockfront/common/BFAbstractManager;ZLjava/util/UUID;Lnet/minecraft/network/chat/Component;Z)V",
            at = @At("TAIL")
    )
    private void mercfrontcore$maybeAwardWinnerSkinDrop(com.boehmod.blockfront.ip<?, ?, ?> manager,
                                                        boolean sendWinToast,
                                                        java.util.UUID uuid,
                                                        Component subtitle,
                                                        boolean win,
                                                        CallbackInfo ci) {
        // Passes the AbstractGame instance itself along with the manager, so the drop manager can
        // inspect the game.
        WinnerSkinDropManager.maybeAwardWinnerSkin(this, manager, uuid, win);
    }

    @Inject(
            method = "finishMatch(Lnet/minecraft/server/level/ServerLevel;Lcom/boehmod/blockfront/common/BFAbstractManager;Lcom/boehmod/blockfront/common/stat/BFStat;ZLcom/boehmod/blockfront/game/WinningTeamData;Ljava/util/Set;)V",
            at = @At("TAIL")
    )
    private void mercfrontcore$awardWinnerSkinDropsFromMatchFinish(net.minecraft.server.level.ServerLevel serverLevel,
                                                                   com.boehmod.blockfront.ip<?, ?, ?> manager,
                                                                   com.boehmod.blockfront.qJ stat,
                                                                   boolean isServer,
                                                                   com.boehmod.blockfront.nn winner,
                                                                   java.util.Set<java.util.UUID> allPlayers,
                                                                   CallbackInfo ci) {
        // A null or empty player set awards nothing.
        if (allPlayers == null || allPlayers.isEmpty()) {
            return;
        }

        for (java.util.UUID uuid : allPlayers) {
            // Defaults to a loss, so with a null winner every player is reported as not having
            // won.
            boolean won = false;
            if (winner != null) {
                // A player counts as a winner if their UUID is in the collection from winner.f.h()
                // or in winner.k. Each source is null-checked, and either one suffices.
                if (winner.f != null && winner.f.h().contains(uuid)) {
                    won = true;
                } else if (winner.k != null && winner.k.contains(uuid)) {
                    won = true;
                }
            }
            WinnerSkinDropManager.maybeAwardWinnerSkin(this, manager, uuid, won);
        }
    }
}
