package dev.quadelix.mercfrontcore.util;

import com.boehmod.bflib.cloud.common.player.PlayerRank;
import com.boehmod.blockfront.hM;
import com.boehmod.blockfront.qs;

import dev.quadelix.mercfrontcore.config.MercFrontCoreConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.EnumMap;
import java.util.Map;

/**
 * The rank each match class needs. A player may use a class when the rank of the player's total
 * XP is the required rank or a higher one; ranks compare by id, which follows the XP a rank
 * needs. Until ranks are applied from a config, every class needs RECRUIT, the lowest.
 */
public final class ClassRankCompat {
    private static volatile Map<qs, PlayerRank> requiredRanks = new EnumMap<>(qs.class);

    private ClassRankCompat() {
    }

    /** A missing profile counts as 0 XP. */
    public static boolean canUseClass(hM profile, qs matchClass) {
        int exp = profile == null ? 0 : Math.max(0, profile.getExp());
        return PlayerRank.getRankFromEXP(exp).getID() >= getRequiredRank(matchClass).getID();
    }

    public static PlayerRank getRequiredRank(qs matchClass) {
        PlayerRank rank = matchClass == null ? null : requiredRanks.get(matchClass);
        return rank == null ? PlayerRank.RECRUIT : rank;
    }

    /**
     * Replaces every class's required rank with the one the config names. A name that matches no
     * PlayerRank constant gives RECRUIT.
     */
    public static void applyConfiguredRanks(MercFrontCoreConfig config) {
        MercFrontCoreConfig.ClassRanks ranks = config.classRanks;
        Map<qs, PlayerRank> next = new EnumMap<>(qs.class);
        for (qs matchClass : qs.values()) {
            String name = switch (matchClass) {
                case RIFLEMAN -> ranks.rifleman;
                case LIGHT_INFANTRY -> ranks.lightInfantry;
                case ASSAULT -> ranks.assault;
                case SUPPORT -> ranks.support;
                case MEDIC -> ranks.medic;
                case SNIPER -> ranks.sniper;
                case GUNNER -> ranks.gunner;
                case ANTI_TANK -> ranks.antiTank;
                case SPECIALIST -> ranks.specialist;
                case COMMANDER -> ranks.commander;
            };
            next.put(matchClass, rankByName(name));
        }
        requiredRanks = next;
    }

    /**
     * Looks the name up among PlayerRank's public static PlayerRank fields, ignoring case, as the
     * admin screen lists them.
     */
    private static PlayerRank rankByName(String name) {
        if (name == null || name.isBlank()) {
            return PlayerRank.RECRUIT;
        }
        for (Field field : PlayerRank.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != PlayerRank.class
                    || !field.getName().equalsIgnoreCase(name.trim())) {
                continue;
            }
            try {
                PlayerRank rank = (PlayerRank) field.get(null);
                if (rank != null) {
                    return rank;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return PlayerRank.RECRUIT;
    }
}
