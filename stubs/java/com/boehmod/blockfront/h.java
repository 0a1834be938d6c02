/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

/**
 * The client's connection state to the game-mode mod's cloud. The state is the connection's a()
 * (see g), which is the client manager's a() (see l), which the mod also reads as the version
 * checker; so in the stand-in a state is such a checker (see it_2). The cloud can't be had here:
 * the stand-in's client is OFFLINE, and OFFLINE is its checker.
 */
public interface h {
    it_2 OFFLINE = new it_2();
}
