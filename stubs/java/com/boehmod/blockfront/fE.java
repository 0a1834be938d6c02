/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.minecraft.world.level.block.entity.BlockEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoBlockRenderer;

/** A block entity renderer that can bake its model into the chunk. */
public abstract class fE<T extends BlockEntity & GeoAnimatable> extends GeoBlockRenderer<T> {
    protected fE(eo<T> model) {
        super(model);
    }

    /** Whether this block entity is drawn baked into the chunk. */
    public abstract boolean a(BlockEntity blockEntity);

    /** Whether the normal path draws it otherwise. */
    public abstract boolean I();
}
