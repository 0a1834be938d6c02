/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

/**
 * The client's cloud connection. The mod reads the client manager's static b() (see l) as this,
 * so in the stand-in the client manager is its connection.
 */
public interface g {
    /** The connection state (see h). */
    h a();
}
