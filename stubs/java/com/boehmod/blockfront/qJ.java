/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

/** A stat the game-mode mod records when a match ends (readable name BFStat); the mod only passes it on. */
public class qJ {
}
