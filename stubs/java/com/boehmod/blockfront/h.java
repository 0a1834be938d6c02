/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

/** The client's connection state to the game-mode mod's cloud. */
public enum h {
    OFFLINE, CONNECTING, ONLINE
}
