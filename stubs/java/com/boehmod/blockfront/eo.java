/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/** A block entity's geo model. */
public abstract class eo<T extends BlockEntity & GeoAnimatable> extends GeoModel<T> {
    /** The block entity's texture. */
    public abstract ResourceLocation d(BlockEntity blockEntity);
}
