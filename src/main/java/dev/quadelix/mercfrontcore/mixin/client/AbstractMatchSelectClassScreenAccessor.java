/*
 * Mixin accessor exposing two private fields of the class-selection screen; BF197LoadoutXpMixin
 * reads both and passes them to LoadoutXpCompat.resolveMinimumXp.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import com.boehmod.blockfront.mV;
import com.boehmod.blockfront.nc;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "com.boehmod.blockfront.client.screen.match.AbstractMatchSelectClassScreen")
public interface AbstractMatchSelectClassScreenAccessor {
    @Accessor("field_1216")
    nc mercfrontcore$getTeam();

    @Accessor("field_1217")
    mV<?, ?, ?> mercfrontcore$getGame();
}
