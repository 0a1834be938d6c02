/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.world.entity;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final int id = NEXT_ID.getAndIncrement();
    private final SynchedEntityData entityData;
    protected UUID uuid = UUID.randomUUID();
    protected Level level;
    private boolean removed;
    private Vec3 position = new Vec3(0, 0, 0);
    private float yRot;
    private float xRot;
    /** Stand-in bookkeeping: how often a player's interaction reached this entity. */
    public int interactions;

    public Entity(Level level) {
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    public Component getName() {
        return Component.literal(getScoreboardName());
    }

    public Level level() {
        return level;
    }

    public MinecraftServer getServer() {
        return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * The game's discard also records a removal reason and runs removal callbacks; this stub only
     * sets the flag that isAlive and isRemoved read.
     */
    public void discard() {
        removed = true;
    }

    public Vec3 position() {
        return position;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void moveTo(Vec3 pos, float yaw, float pitch) {
        this.position = pos;
        this.yRot = yaw;
        this.xRot = pitch;
    }

    /**
     * The flags are ignored here, so coordinates are always absolute, and the same object moves
     * into the target level; the game reads flagged values as offsets and replaces an entity that
     * changes level.
     */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<RelativeMovement> flags, float yaw, float pitch) {
        this.level = target;
        moveTo(new Vec3(x, y, z), yaw, pitch);
        return true;
    }
}
