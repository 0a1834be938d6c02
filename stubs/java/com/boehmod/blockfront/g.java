/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

/** The client's cloud connection. */
public class g {
    private h state = h.OFFLINE;

    public h a() {
        return state;
    }

    public void a(h newState) {
        state = newState;
    }
}
