/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** A level's chunk source; here only its sending to the players who track an entity. */
public class ServerChunkCache {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** Sends the packet to the players tracking the entity: in the stand-in, every other player in its level. */
    public void broadcast(Entity entity, Packet<?> packet) {
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            if (player != entity && player.level() == level) {
                player.receive("[packet] " + packet);
            }
        }
    }
}
