/*
 * Empty mixin against the client packet listener; it adds no members and changes no behaviour.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(targets = "net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl")
public abstract class BFReplayPlayerDataPayloadMixin {
}
