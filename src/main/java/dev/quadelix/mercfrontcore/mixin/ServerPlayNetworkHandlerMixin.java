/*
 * Filters two kinds of client packets before the server handles them. Offhand swap actions from
 * living players in a game session are dropped, and the inventory is re-sent to the client.
 * Interact packets are dropped when the target entity is missing, dead or removed, or is the
 * player itself.
 */
package dev.quadelix.mercfrontcore.mixin;

import dev.quadelix.mercfrontcore.util.MatchCompat;

import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerPlayNetworkHandlerMixin {
    @Shadow
    public ServerPlayer player;

    @Inject(method = "handlePlayerAction(Lnet/minecraft/network/protocol/game/ServerboundPlayerActionPacket;)V", at = @At("HEAD"), cancellable = true)
    private void mercfrontcore$blockOffhandSwapInMatch(ServerboundPlayerActionPacket packet, CallbackInfo ci) {
        // Dead players and players outside a game session keep the normal swap handling, and
        // actions other than the offhand swap are never touched.
        if (!this.player.isAlive() || !MatchCompat.isInGameSession(this.player)) {
            return;
        }

        ServerboundPlayerActionPacket.Action action = packet.getAction();
        if (action == ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND) {
            // Marking the inventory changed and broadcasting both menus sends the server's slot
            // contents back, so the client shows items where the server still holds them after the
            // swap is cancelled.
            this.mercfrontcore$resyncInventory();
            ci.cancel();
        }
    }

    @Inject(method = "handleInteract(Lnet/minecraft/network/protocol/game/ServerboundInteractPacket;)V", at = @At("HEAD"), cancellable = true)
    private void mercfrontcore$dropInvalidEntityInteract(ServerboundInteractPacket packet, CallbackInfo ci) {
        if (this.player == null || packet == null || this.player.serverLevel() == null) {
            return;
        }

        // The target is looked up in the player's own level, and a null result means no such
        // entity exists there.
        Entity target = packet.getTarget(this.player.serverLevel());
        if (target == null || !target.isAlive() || target.isRemoved()) {
            ci.cancel();
            return;
        }

        // Comparing entity ids catches a packet that names the sender as its own target.
        if (target.getId() == this.player.getId()) {
            ci.cancel();
        }
    }

    private void mercfrontcore$resyncInventory() {
        this.player.getInventory().setChanged();
        this.player.containerMenu.broadcastChanges();
        this.player.inventoryMenu.broadcastChanges();
    }
}
