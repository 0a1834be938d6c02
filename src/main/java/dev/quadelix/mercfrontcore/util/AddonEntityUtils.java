/*
 * Holds a fixed set of entity types, each got from a tS entry when the class loads.
 */
package dev.quadelix.mercfrontcore.util;

import com.boehmod.blockfront.kP;
import com.boehmod.blockfront.tS;

import java.util.Set;

import net.minecraft.world.entity.EntityType;

public final class AddonEntityUtils {
    /**
     * Set.of throws if any two entries are equal or one is null, so each get() must give a
     * distinct, non-null type.
     */
    public static Set<EntityType<? extends kP>> PRODUCED_PROJECTILES = Set.of(tS.lo.get(), tS.lj.get(), tS.lm.get(), tS.ln.get(), tS.lk.get(), tS.kT.get(), tS.ll.get());

    private AddonEntityUtils() {}
}
