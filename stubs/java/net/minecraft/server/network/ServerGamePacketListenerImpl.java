/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** The server's side of one player's connection: the handlers the mod's mixin hooks into. */
public class ServerGamePacketListenerImpl {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
        player.connection = this;
    }

    public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
        if (packet.getAction() == ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND) {
            ItemStack offHand = player.getInventory().getOffhand();
            player.getInventory().setOffhand(player.getInventory().getSelected());
            player.getInventory().setSelected(offHand);
        }
    }

    public void handleInteract(ServerboundInteractPacket packet) {
        Entity target = packet.getTarget(player.serverLevel());
        if (target != null) {
            target.interactions++;
        }
    }
}
