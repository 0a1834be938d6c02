/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.bflib.cloud.common.player;

/** A player's rank, earned by total XP. The ids follow the XP each rank needs. */
public final class PlayerRank {
    public static final PlayerRank RECRUIT = new PlayerRank(0, "Recruit", "recruit", 0);
    public static final PlayerRank PRIVATE = new PlayerRank(1, "Private", "private", 1000);
    public static final PlayerRank CORPORAL = new PlayerRank(2, "Corporal", "corporal", 5000);
    public static final PlayerRank SERGEANT = new PlayerRank(3, "Sergeant", "sergeant", 15000);
    public static final PlayerRank LIEUTENANT = new PlayerRank(4, "Lieutenant", "lieutenant", 40000);
    public static final PlayerRank CAPTAIN = new PlayerRank(5, "Captain", "captain", 80000);
    public static final PlayerRank MAJOR = new PlayerRank(6, "Major", "major", 150000);
    public static final PlayerRank COLONEL = new PlayerRank(7, "Colonel", "colonel", 300000);
    public static final PlayerRank GENERAL = new PlayerRank(8, "General", "general", 600000);

    private static final PlayerRank[] BY_EXP = {
            RECRUIT, PRIVATE, CORPORAL, SERGEANT, LIEUTENANT, CAPTAIN, MAJOR, COLONEL, GENERAL
    };

    private final int id;
    private final String title;
    private final String texture;
    private final int requiredExp;

    private PlayerRank(int id, String title, String texture, int requiredExp) {
        this.id = id;
        this.title = title;
        this.texture = texture;
        this.requiredExp = requiredExp;
    }

    /** The highest rank whose XP the given XP reaches; RECRUIT below every other rank. */
    public static PlayerRank getRankFromEXP(int exp) {
        PlayerRank rank = RECRUIT;
        for (PlayerRank candidate : BY_EXP) {
            if (exp >= candidate.requiredExp) {
                rank = candidate;
            }
        }
        return rank;
    }

    public int getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** The icon's name under the game-mode mod's textures/misc/ranks/. */
    public String getTexture() {
        return texture;
    }
}
