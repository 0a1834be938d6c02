/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.network.protocol.game;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class ServerboundInteractPacket {
    private final int entityId;

    public ServerboundInteractPacket(int entityId) {
        this.entityId = entityId;
    }

    public Entity getTarget(ServerLevel level) {
        return level.getEntity(entityId);
    }
}
