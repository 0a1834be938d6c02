/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;

/** The mod's entity types. */
public final class tS {
    public static final Supplier<EntityType<kP>> lo = type("bullet");
    public static final Supplier<EntityType<kP>> lj = type("grenade");
    public static final Supplier<EntityType<kP>> lm = type("smoke_grenade");
    public static final Supplier<EntityType<kP>> ln = type("flare");
    public static final Supplier<EntityType<kP>> lk = type("rocket");
    public static final Supplier<EntityType<kP>> kT = type("artillery_shell");
    public static final Supplier<EntityType<kP>> ll = type("molotov");

    private tS() {
    }

    private static Supplier<EntityType<kP>> type(String id) {
        EntityType<kP> type = new EntityType<>("bf:" + id);
        return () -> type;
    }
}
