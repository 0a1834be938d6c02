/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** The client's pick of a class and level, sent to the server (see st.c). */
public record tp(qs matchClass, int level) {
    /** On the server: the game the sender is in handles the pick. */
    void handle(ServerPlayer sender) {
        UUID uuid = sender.getUUID();
        mV<?, ?, ?> game = com.boehmod.blockfront.a.a().a(uuid);
        if (game != null) {
            game.handleClassChangeRequest(com.boehmod.blockfront.a.a(), sender.serverLevel(), sender, uuid, matchClass, level);
        }
    }
}
