package dev.quadelix.mercfrontcore.config;

/**
 * The server's settings, stored as mercfrontcore.json in the server's config folder. Gson writes
 * and reads the public fields by name. A value missing from the file keeps the default set here,
 * so every field needs an initializer.
 */
public final class MercFrontCoreConfig {
    public Proxy proxy = new Proxy();
    public Social social = new Social();
    public WinnerSkinDrops winnerSkinDrops = new WinnerSkinDrops();
    public LeaveMatch leaveMatch = new LeaveMatch();
    public DiscordBot discordBot = new DiscordBot();
    public Experience experience = new Experience();
    public ClassRanks classRanks = new ClassRanks();

    /**
     * A file may set a whole section to null. Such a section is put back to its defaults, and so
     * is a null text value, so readers never see null.
     */
    void fillMissing() {
        if (this.proxy == null) {
            this.proxy = new Proxy();
        }
        if (this.social == null) {
            this.social = new Social();
        }
        if (this.winnerSkinDrops == null) {
            this.winnerSkinDrops = new WinnerSkinDrops();
        }
        if (this.leaveMatch == null) {
            this.leaveMatch = new LeaveMatch();
        }
        if (this.discordBot == null) {
            this.discordBot = new DiscordBot();
        }
        if (this.experience == null) {
            this.experience = new Experience();
        }
        if (this.classRanks == null) {
            this.classRanks = new ClassRanks();
        }
        this.discordBot.fillMissing();
        this.classRanks.fillMissing();
    }

    /** Handling of players who reach the server through a proxy. */
    public static final class Proxy {
        public boolean compatibility = false;
        public boolean directOnly = false;
        public boolean trustForwardedIdentity = false;
    }

    /** Size caps of parties and clans. Readers floor both at 2. */
    public static final class Social {
        public int maxPartyMembers = 8;
        public int maxClanMembers = 16;
    }

    /** The chance, from 0 to 1, that a match winner is given a gun skin. */
    public static final class WinnerSkinDrops {
        public boolean enabled = false;
        public float chance = 0.1F;
    }

    /** Where a player is put after leaving a match. */
    public static final class LeaveMatch {
        public double x = 0.0D;
        public double y = 64.0D;
        public double z = 0.0D;
        public float yaw = 0.0F;
        public float pitch = 0.0F;
    }

    /**
     * The Discord bot. The IDs are Discord snowflakes as digit strings; blank means unset. The
     * token and the API base URL stay in the file: they are never sent to a client.
     */
    public static final class DiscordBot {
        public boolean enabled = false;
        public double intervalHours = 24.0D;
        public String discordBotToken = "";
        public String discordApiBaseUrl = "https://discord.com/api/v10";
        public String leaderboardBotChannelId = "";
        public String commandBotChannelId = "";
        public String chatBotChannelId = "";
        public String giveawayBotChannelId = "";
        public String playerThresholdBotChannelId = "";
        public String matchmakingVoiceChannelId = "";
        public String axisVoiceChannelId1 = "";
        public String alliesVoiceChannelId1 = "";
        public String ffaVoiceChannelId1 = "";
        public String axisVoiceChannelId2 = "";
        public String alliesVoiceChannelId2 = "";
        public String ffaVoiceChannelId2 = "";
        public String infectedVoiceChannelId = "";
        public String leaderboardBotRoleId = "";
        public String giveawayBotRoleId = "";
        public String playerThresholdBotRoleId = "";
        public String verifiedBotRoleId = "";
        public int playerThresholdCount = 10;
        public int playerThresholdCooldownCount = 5;
        public double playerThresholdCooldownMinutes = 60.0D;

        void fillMissing() {
            DiscordBot defaults = new DiscordBot();
            this.discordBotToken = orDefault(this.discordBotToken, defaults.discordBotToken);
            this.discordApiBaseUrl = orDefault(this.discordApiBaseUrl, defaults.discordApiBaseUrl);
            this.leaderboardBotChannelId = orDefault(this.leaderboardBotChannelId, "");
            this.commandBotChannelId = orDefault(this.commandBotChannelId, "");
            this.chatBotChannelId = orDefault(this.chatBotChannelId, "");
            this.giveawayBotChannelId = orDefault(this.giveawayBotChannelId, "");
            this.playerThresholdBotChannelId = orDefault(this.playerThresholdBotChannelId, "");
            this.matchmakingVoiceChannelId = orDefault(this.matchmakingVoiceChannelId, "");
            this.axisVoiceChannelId1 = orDefault(this.axisVoiceChannelId1, "");
            this.alliesVoiceChannelId1 = orDefault(this.alliesVoiceChannelId1, "");
            this.ffaVoiceChannelId1 = orDefault(this.ffaVoiceChannelId1, "");
            this.axisVoiceChannelId2 = orDefault(this.axisVoiceChannelId2, "");
            this.alliesVoiceChannelId2 = orDefault(this.alliesVoiceChannelId2, "");
            this.ffaVoiceChannelId2 = orDefault(this.ffaVoiceChannelId2, "");
            this.infectedVoiceChannelId = orDefault(this.infectedVoiceChannelId, "");
            this.leaderboardBotRoleId = orDefault(this.leaderboardBotRoleId, "");
            this.giveawayBotRoleId = orDefault(this.giveawayBotRoleId, "");
            this.playerThresholdBotRoleId = orDefault(this.playerThresholdBotRoleId, "");
            this.verifiedBotRoleId = orDefault(this.verifiedBotRoleId, "");
        }
    }

    /**
     * XP given for match events. With nativeMatchXp on, the game-mode mod's own match XP is kept
     * as well.
     */
    public static final class Experience {
        public boolean nativeMatchXp = true;
        public int deathXp = 1;
        public int assistXp = 5;
        public int botKillXp = 5;
        public int playerKillXp = 10;
        public int fireKillXp = 12;
        public int vehicleKillXp = 15;
        public int headshotXp = 5;
        public int noScopeXp = 5;
        public int backStabXp = 10;
        public int firstBloodXp = 10;
        public int participationXp = 25;
        public int victoryXp = 50;
        public int infectedRoundWinXp = 20;
        public int infectedMatchWinXp = 50;
        public int classPlayerKillXp = 10;
        public int classAssistXp = 5;
    }

    /**
     * The rank each match class needs, as the name of a PlayerRank constant. A name that matches
     * no rank counts as RECRUIT, the lowest, so by default every class is open.
     */
    public static final class ClassRanks {
        public String rifleman = "RECRUIT";
        public String lightInfantry = "RECRUIT";
        public String assault = "RECRUIT";
        public String support = "RECRUIT";
        public String medic = "RECRUIT";
        public String sniper = "RECRUIT";
        public String gunner = "RECRUIT";
        public String antiTank = "RECRUIT";
        public String specialist = "RECRUIT";
        public String commander = "RECRUIT";

        void fillMissing() {
            this.rifleman = orDefault(this.rifleman, "RECRUIT");
            this.lightInfantry = orDefault(this.lightInfantry, "RECRUIT");
            this.assault = orDefault(this.assault, "RECRUIT");
            this.support = orDefault(this.support, "RECRUIT");
            this.medic = orDefault(this.medic, "RECRUIT");
            this.sniper = orDefault(this.sniper, "RECRUIT");
            this.gunner = orDefault(this.gunner, "RECRUIT");
            this.antiTank = orDefault(this.antiTank, "RECRUIT");
            this.specialist = orDefault(this.specialist, "RECRUIT");
            this.commander = orDefault(this.commander, "RECRUIT");
        }
    }

    private static String orDefault(String value, String fallback) {
        return value == null ? fallback : value;
    }
}
