/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import com.boehmod.blockfront.common.player.c;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Bullet hit validation. */
public class rS {
    /** Whether the server accepts the hit: the target is alive and in the level, and the shot came from a gun. */
    public static boolean a(ip<?, ?, ?> manager, c<?> playerData, Level level, LivingEntity target, rE hit, ItemStack stack) {
        Entity hitEntity = target;
        return hitEntity.isAlive() && hitEntity.level() == level && !stack.isEmpty();
    }
}
