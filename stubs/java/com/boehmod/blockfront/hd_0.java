/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import com.boehmod.bflib.cloud.packet.IPacket;

import java.util.ArrayList;
import java.util.List;

/** The server's connection to the game-mode mod's cloud. The stand-in keeps what is sent. */
public class hd_0 {
    private static final hd_0 INSTANCE = new hd_0();
    private final List<IPacket> sent = new ArrayList<>();

    /** Stand-in: the one connection (named plainly: the mod names no member for reaching it). */
    public static hd_0 getInstance() {
        return INSTANCE;
    }

    public synchronized void sendPacket(IPacket packet) {
        sent.add(packet);
    }

    /** Stand-in bookkeeping: every packet sent to the cloud, in order. */
    public synchronized List<IPacket> getSentPackets() {
        return new ArrayList<>(sent);
    }
}
