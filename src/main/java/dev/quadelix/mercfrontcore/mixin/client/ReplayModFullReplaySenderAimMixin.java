/*
 * A member-less mixin on FullReplaySender, where @Pseudo tolerates that class being absent.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "com.replaymod.replay.FullReplaySender")
public abstract class ReplayModFullReplaySenderAimMixin {
}
