/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.bflib.cloud.packet;

import java.util.UUID;

/** A player's rating of a map, passed on to the cloud (the mod's log names it). */
public record PacketMMMapRating(UUID player, String map, String gameType, float rating) implements IPacket {
}
