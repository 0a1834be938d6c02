/*
 * Hooks two calls inside the vendor relocation method of pi, both matched by bytecode descriptor.
 * The first wraps the first addFreshEntity call so that the vendor is positioned from the method's
 * own pose argument before it joins the level. The second replaces the first teleportTo call on
 * the vendor with a stub. As a result, the spot set before spawning is the one that remains.
 */
package dev.quadelix.mercfrontcore.mixin;

import com.boehmod.blockfront.lc;
import com.boehmod.blockfront.mU;
import com.boehmod.blockfront.pi;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Places Infected vendors spawned in relocateVendor exactly at the given pose
 * and suppresses the vendor's subsequent teleportTo() call.
 */
@Mixin(value = pi.class)
public abstract class InfectedGameVendorMixin {

    /**
     * With require = 0, a missing target skips this hook silently instead of failing the mixin.
     */
    @Redirect(
        method = "relocateVendor(Lnet/minecraft/server/level/ServerLevel;Lcom/boehmod/blockfront/util/math/FDSPose;)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerLevel;addFreshEntity(Lnet/minecraft/world/entity/Entity;)Z",
            ordinal = 0
        ),
        require = 0
    )
    private boolean mercfrontcore$spawnVendorAtExactPose(
        final ServerLevel world,
        final Entity entity,
        @Local(argsOnly = true) final mU pose
    ) {
        // Following the Entity.moveTo signature, this sets position and rotation before the entity
        // is added, so it enters the level already placed.
        entity.moveTo(pose.c, pose.h.x, pose.h.y);
        // Returns the real spawn result so the caller's logic is unchanged.
        return world.addFreshEntity(entity);
    }

        /**
         * Only the first teleportTo call (ordinal 0) is replaced, and its destination and flag
         * arguments are ignored.
         */
        @Redirect(
                        method = "relocateVendor(Lnet/minecraft/server/level/ServerLevel;Lcom/boehmod/blockfront/util/math/FDSPose;)V",
                        at = @At(
                                        value = "INVOKE",
                                        target = "Lcom/boehmod/blockfront/common/entity/VendorEntity;teleportTo(Lnet/minecraft/server/level/ServerLevel;DDDLjava/util/Set;FF)Z",
                                        ordinal = 0
                        ),
                        require = 0
        )
        private boolean mercfrontcore$disableVendorTeleport(
                        final lc instance,
                        final ServerLevel world,
                        final double destX,
                        final double destY,
                        final double destZ,
                        final Set<RelativeMovement> flags,
                        final float yaw,
                        final float pitch
        ) {
                // The vendor is never moved here; the caller just sees teleportTo report false.
                return false;
        }
}
