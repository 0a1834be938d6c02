/*
 * Mixin invoker that exposes AbstractGamePlayerManager.getPlayerTeam, so other mixins can cast the
 * manager to this interface and look up a team by UUID.
 */
package dev.quadelix.mercfrontcore.mixin;

import com.boehmod.blockfront.nc;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(targets = "com.boehmod.blockfront.game.AbstractGamePlayerManager")
public interface AbstractGamePlayerManagerAccessor {
    @Invoker("getPlayerTeam")
    nc mercfrontcore$getPlayerTeam(UUID uuid);
}
