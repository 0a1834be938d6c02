/*
 * Moves the rank requirement of each of the ten match classes between the config and the network
 * as rank names. from copies them out, and write and read keep one string per class in a fixed
 * order. applyTo stores received names back after trimming them, replacing blank ones.
 */
package dev.quadelix.mercfrontcore.config;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;

/**
 * The rank each match class needs, as PlayerRank constant names such as "RECRUIT". Written and
 * read in component order.
 */
public record ClassRankConfigSnapshot(String rifleman, String lightInfantry, String assault, String support,
                                      String medic, String sniper, String gunner, String antiTank,
                                      String specialist, String commander) {

    /**
     * The strings are immutable, so the snapshot keeps these names even if the config's fields are
     * reassigned later.
     */
    public static ClassRankConfigSnapshot from(MercFrontCoreConfig.ClassRanks ranks) {
        return new ClassRankConfigSnapshot(ranks.rifleman, ranks.lightInfantry, ranks.assault, ranks.support,
                ranks.medic, ranks.sniper, ranks.gunner, ranks.antiTank, ranks.specialist, ranks.commander);
    }

    /**
     * Java evaluates these arguments left to right, so the ten strings come off the buffer in the
     * order write put them on. Swapping two lines here or in write would give one class another
     * class's rank.
     */
    public static ClassRankConfigSnapshot read(ByteBuf buf) {
        return new ClassRankConfigSnapshot(
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf));
    }

    public void write(ByteBuf buf) {
        ByteBufCodecs.STRING_UTF8.encode(buf, this.rifleman);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.lightInfantry);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.assault);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.support);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.medic);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.sniper);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.gunner);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.antiTank);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.specialist);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.commander);
    }

    /** A blank or missing name is stored as RECRUIT. */
    public void applyTo(MercFrontCoreConfig.ClassRanks ranks) {
        // Each class is stored through rankName, so no null reaches the config from here.
        ranks.rifleman = rankName(this.rifleman);
        ranks.lightInfantry = rankName(this.lightInfantry);
        ranks.assault = rankName(this.assault);
        ranks.support = rankName(this.support);
        ranks.medic = rankName(this.medic);
        ranks.sniper = rankName(this.sniper);
        ranks.gunner = rankName(this.gunner);
        ranks.antiTank = rankName(this.antiTank);
        ranks.specialist = rankName(this.specialist);
        ranks.commander = rankName(this.commander);
    }

    /**
     * Only a null or whitespace-only name is replaced. Any other name is trimmed and kept without
     * being checked against the ranks, so " SERGEANT " is stored as "SERGEANT" and a misspelt name
     * is stored as sent, minus its spaces.
     */
    private static String rankName(String name) {
        return name == null || name.isBlank() ? "RECRUIT" : name.trim();
    }
}
