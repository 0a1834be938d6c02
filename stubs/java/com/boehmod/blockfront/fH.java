/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Vector2d;

/** A vertex consumer that maps each UV into the sprite's corners before passing it on. */
public class fH implements VertexConsumer {
    private final VertexConsumer delegate;
    private final Vector2d uvUpper;
    private final Vector2d uvLower;

    public fH(ClientLevel level, VertexConsumer delegate, Vector2d uvUpper, Vector2d uvLower) {
        this.delegate = delegate;
        this.uvUpper = uvUpper;
        this.uvLower = uvLower;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        delegate.addVertex(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        delegate.setUv((float) (uvUpper.x + (uvLower.x - uvUpper.x) * u), (float) (uvUpper.y + (uvLower.y - uvUpper.y) * v));
        return this;
    }
}
