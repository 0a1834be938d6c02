/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.network.protocol;

/** A packet of the game's own protocol, for the listener type T. */
public interface Packet<T> {
}
