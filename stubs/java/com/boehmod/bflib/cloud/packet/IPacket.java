/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.bflib.cloud.packet;

/** A packet to the game-mode mod's cloud. */
public interface IPacket {
}
