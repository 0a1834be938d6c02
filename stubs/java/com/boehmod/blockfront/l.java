/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * The client manager. The mod reads its static b() also as its cloud connection (g), and its one
 * a() as the version checker, the game the client is in, the player-data handler and the
 * connection state; Java source can't declare those apart, so in the stand-in the manager is its
 * connection and a() is one object that is all the others (see it_2 and h).
 */
public class l implements g {
    private static l instance;
    private final it_2 versionChecker = h.OFFLINE;

    public l(Minecraft minecraft) {
        instance = this;
    }

    public static l b() {
        return instance;
    }

    @Override
    public it_2 a() {
        return versionChecker;
    }

    public it_2 getVersionChecker() {
        return versionChecker;
    }

    /** One client update: the version checker's turn among others. */
    public void update(Minecraft minecraft, Random random, ClientLevel level, LocalPlayer player, hM profile,
            fo playerData, float partialTick, Vec3 cameraPos, BlockPos cameraBlock) {
        versionChecker.onUpdate();
    }
}
