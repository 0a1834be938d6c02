/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.world.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {
    protected final Player owner;

    protected AbstractContainerMenu(Player owner) {
        this.owner = owner;
    }

    /** Sends the menu's contents to its player: in the stand-in, a line the player receives. */
    public void broadcastChanges() {
        if (owner instanceof ServerPlayer player) {
            player.receive("[" + getClass().getSimpleName() + " sync] " + owner.getInventory());
        }
    }
}
