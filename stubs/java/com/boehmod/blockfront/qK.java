/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

/** Keys of a player's class selection in a game's player data. */
public final class qK {
    public static final qK k = new qK("selected_class");
    public static final qK l = new qK("selected_class_level");
    public static final qK m = new qK("selected_loadout");
    private final String key;

    private qK(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
