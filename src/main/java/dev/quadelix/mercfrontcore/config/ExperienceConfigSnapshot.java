/*
 * Carries the XP settings between the config and the network: one flag and sixteen per-event XP
 * amounts. from copies them out of the config, and write and read keep them in one fixed order.
 * applyTo stores received amounts back with negatives raised to 0. The buffer holds no names, so
 * adding an amount means adding it at the same place in all four methods.
 */
package dev.quadelix.mercfrontcore.config;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;

/**
 * The XP settings as the admin screen shows them. Written and read in component order.
 */
public record ExperienceConfigSnapshot(boolean nativeMatchXp, int deathXp, int assistXp, int botKillXp,
                                       int playerKillXp, int fireKillXp, int vehicleKillXp, int headshotXp,
                                       int noScopeXp, int backStabXp, int firstBloodXp, int participationXp,
                                       int victoryXp, int infectedRoundWinXp, int infectedMatchWinXp,
                                       int classPlayerKillXp, int classAssistXp) {

    /**
     * The values are copied as they are, so later edits to the config's Experience section do not
     * change this snapshot.
     */
    public static ExperienceConfigSnapshot from(MercFrontCoreConfig.Experience xp) {
        return new ExperienceConfigSnapshot(xp.nativeMatchXp, xp.deathXp, xp.assistXp, xp.botKillXp,
                xp.playerKillXp, xp.fireKillXp, xp.vehicleKillXp, xp.headshotXp, xp.noScopeXp, xp.backStabXp,
                xp.firstBloodXp, xp.participationXp, xp.victoryXp, xp.infectedRoundWinXp, xp.infectedMatchWinXp,
                xp.classPlayerKillXp, xp.classAssistXp);
    }

    /**
     * Reads one boolean, then sixteen VarInts, in component order. Java evaluates these arguments
     * left to right, which is what puts each amount in its own field; a line moved here but not in
     * write would put one event's XP in another's field.
     */
    public static ExperienceConfigSnapshot read(ByteBuf buf) {
        return new ExperienceConfigSnapshot(
                ByteBufCodecs.BOOL.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf));
    }

    public void write(ByteBuf buf) {
        // VAR_INT stores small amounts in few bytes; 50, for example, takes one. A negative amount
        // takes five bytes and is raised to 0 later by applyTo.
        ByteBufCodecs.BOOL.encode(buf, this.nativeMatchXp);
        ByteBufCodecs.VAR_INT.encode(buf, this.deathXp);
        ByteBufCodecs.VAR_INT.encode(buf, this.assistXp);
        ByteBufCodecs.VAR_INT.encode(buf, this.botKillXp);
        ByteBufCodecs.VAR_INT.encode(buf, this.playerKillXp);
        ByteBufCodecs.VAR_INT.encode(buf, this.fireKillXp);
        ByteBufCodecs.VAR_INT.encode(buf, this.vehicleKillXp);
        ByteBufCodecs.VAR_INT.encode(buf, this.headshotXp);
        ByteBufCodecs.VAR_INT.encode(buf, this.noScopeXp);
        ByteBufCodecs.VAR_INT.encode(buf, this.backStabXp);
        ByteBufCodecs.VAR_INT.encode(buf, this.firstBloodXp);
        ByteBufCodecs.VAR_INT.encode(buf, this.participationXp);
        ByteBufCodecs.VAR_INT.encode(buf, this.victoryXp);
        ByteBufCodecs.VAR_INT.encode(buf, this.infectedRoundWinXp);
        ByteBufCodecs.VAR_INT.encode(buf, this.infectedMatchWinXp);
        ByteBufCodecs.VAR_INT.encode(buf, this.classPlayerKillXp);
        ByteBufCodecs.VAR_INT.encode(buf, this.classAssistXp);
    }

    /** Negative XP is stored as 0, as the admin screen saves it. */
    public void applyTo(MercFrontCoreConfig.Experience xp) {
        // The flag is copied as sent.
        xp.nativeMatchXp = this.nativeMatchXp;
        // Each amount has only a lower bound. -5 becomes 0, while 0 and any positive amount,
        // however large, are kept.
        xp.deathXp = Math.max(0, this.deathXp);
        xp.assistXp = Math.max(0, this.assistXp);
        xp.botKillXp = Math.max(0, this.botKillXp);
        xp.playerKillXp = Math.max(0, this.playerKillXp);
        xp.fireKillXp = Math.max(0, this.fireKillXp);
        xp.vehicleKillXp = Math.max(0, this.vehicleKillXp);
        xp.headshotXp = Math.max(0, this.headshotXp);
        xp.noScopeXp = Math.max(0, this.noScopeXp);
        xp.backStabXp = Math.max(0, this.backStabXp);
        xp.firstBloodXp = Math.max(0, this.firstBloodXp);
        xp.participationXp = Math.max(0, this.participationXp);
        xp.victoryXp = Math.max(0, this.victoryXp);
        xp.infectedRoundWinXp = Math.max(0, this.infectedRoundWinXp);
        xp.infectedMatchWinXp = Math.max(0, this.infectedMatchWinXp);
        xp.classPlayerKillXp = Math.max(0, this.classPlayerKillXp);
        xp.classAssistXp = Math.max(0, this.classAssistXp);
    }
}
