/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.minecraft.client.Minecraft;

/** The client manager. */
public class l {
    private static l instance;
    private final it_2 versionChecker = new it_2();

    public l(Minecraft minecraft) {
        instance = this;
    }

    public static l b() {
        return instance;
    }

    public it_2 a() {
        return versionChecker;
    }

    public it_2 getVersionChecker() {
        return versionChecker;
    }

    /** One client update: the version checker's turn among others. */
    public void update(Minecraft minecraft) {
        versionChecker.onUpdate();
    }
}
