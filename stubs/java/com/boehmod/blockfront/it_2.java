/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

/** The client's version checker. The stand-in's checker has always heard of a newer version. */
public class it_2 {
    private boolean updateAvailable = true;
    private int checks;

    public boolean hasUpdate() {
        return updateAvailable;
    }

    /** Called each client update; would ask the update server and pop up the notice. */
    public void onUpdate() {
        checks++;
    }

    public int checks() {
        return checks;
    }
}
