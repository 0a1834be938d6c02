/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import com.boehmod.bflib.cloud.packet.PacketMMMapRating;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Handles the map-rating payload. */
public class tn {
    private final String map;
    private final String gameType;
    private final String team;
    private final float rating;

    public tn(String map, String gameType, String team, float rating) {
        this.map = map;
        this.gameType = gameType;
        this.team = team;
        this.rating = rating;
    }

    /** The map rated. */
    public String T() {
        return map;
    }

    /** The game type it was played as. */
    public String U() {
        return gameType;
    }

    /** The rating player's team. */
    public String V() {
        return team;
    }

    /** The rating. */
    public float bf() {
        return rating;
    }

    /** The server's handler: passes the vote on to the cloud. */
    public static void a(tn payload, IPayloadContext context) {
        hd_0.getInstance().sendPacket(new PacketMMMapRating(context.player().getUUID(), payload.T(), payload.U(), payload.bf()));
    }
}
