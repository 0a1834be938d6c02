/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

public class Level implements BlockAndTintGetter {
    protected final Map<Integer, Entity> entities = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Entity entity : entities.values()) {
            if (entity instanceof Player player && player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Always false in this stub, so every level acts as a server level; in Minecraft a client's
     * level answers true.
     */
    public boolean isClientSide() {
        return false;
    }
}
