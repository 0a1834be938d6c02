/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** Tells clients where an entity is now. */
public class ClientboundTeleportEntityPacket implements Packet<Object> {
    private final int id;
    private final double x;
    private final double y;
    private final double z;

    public ClientboundTeleportEntityPacket(Entity entity) {
        this.id = entity.getId();
        this.x = entity.position().x();
        this.y = entity.position().y();
        this.z = entity.position().z();
    }

    @Override
    public String toString() {
        return "ClientboundTeleportEntityPacket[id=" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
