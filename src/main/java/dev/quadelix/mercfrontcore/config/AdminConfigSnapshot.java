/*
 * Carries the admin-editable server settings between server and client as one immutable value.
 * from copies the live config into a snapshot, write and read put it on and take it off a network
 * buffer, and applyTo copies a received snapshot back into the config with range and format
 * checks. The buffer holds no field names, so write and read must list the same components in the
 * same order with the same codecs, ending with the experience and class-rank snapshots. A
 * component added to the record needs a matching place in all four methods.
 */
package dev.quadelix.mercfrontcore.config;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;

/**
 * The config values the admin screen edits, sent to the screen when it opens and back when the
 * admin saves. The Discord bot token and API base URL are not part of it. Written and read in
 * component order.
 */
public record AdminConfigSnapshot(boolean proxyCompatibility, boolean proxyDirectOnly,
                                  boolean proxyTrustForwardedIdentity, boolean winnerSkinDrops,
                                  float winnerSkinDropChance, int maxPartyMembers, int maxClanMembers,
                                  boolean leaderboardBotEnabled, String leaderboardBotChannelId,
                                  String commandBotChannelId, String chatBotChannelId,
                                  String giveawayBotChannelId, String playerThresholdBotChannelId,
                                  String matchmakingVoiceChannelId, String axisVoiceChannelId1,
                                  String alliesVoiceChannelId1, String ffaVoiceChannelId1,
                                  String axisVoiceChannelId2, String alliesVoiceChannelId2,
                                  String ffaVoiceChannelId2, String infectedVoiceChannelId,
                                  String leaderboardBotRoleId, String giveawayBotRoleId,
                                  String playerThresholdBotRoleId, String verifiedBotRoleId,
                                  int playerThresholdCount, int playerThresholdCooldownCount,
                                  double playerThresholdCooldownMinutes, double leaderboardBotIntervalHours,
                                  double leaveMatchX, double leaveMatchY, double leaveMatchZ,
                                  float leaveMatchYaw, float leaveMatchPitch,
                                  ExperienceConfigSnapshot experience, ClassRankConfigSnapshot classRanks) {

    // Each value is read once into the record, so later changes to the config do not show in the
    // snapshot. No checks are made here; the values go out exactly as stored.
    public static AdminConfigSnapshot from(MercFrontCoreConfig config) {
        MercFrontCoreConfig.DiscordBot bot = config.discordBot;
        return new AdminConfigSnapshot(
                config.proxy.compatibility,
                config.proxy.directOnly,
                config.proxy.trustForwardedIdentity,
                config.winnerSkinDrops.enabled,
                config.winnerSkinDrops.chance,
                config.social.maxPartyMembers,
                config.social.maxClanMembers,
                bot.enabled,
                bot.leaderboardBotChannelId,
                bot.commandBotChannelId,
                bot.chatBotChannelId,
                bot.giveawayBotChannelId,
                bot.playerThresholdBotChannelId,
                bot.matchmakingVoiceChannelId,
                bot.axisVoiceChannelId1,
                bot.alliesVoiceChannelId1,
                bot.ffaVoiceChannelId1,
                bot.axisVoiceChannelId2,
                bot.alliesVoiceChannelId2,
                bot.ffaVoiceChannelId2,
                bot.infectedVoiceChannelId,
                bot.leaderboardBotRoleId,
                bot.giveawayBotRoleId,
                bot.playerThresholdBotRoleId,
                bot.verifiedBotRoleId,
                bot.playerThresholdCount,
                bot.playerThresholdCooldownCount,
                bot.playerThresholdCooldownMinutes,
                bot.intervalHours,
                config.leaveMatch.x,
                config.leaveMatch.y,
                config.leaveMatch.z,
                config.leaveMatch.yaw,
                config.leaveMatch.pitch,
                ExperienceConfigSnapshot.from(config.experience),
                ClassRankConfigSnapshot.from(config.classRanks));
    }

    // Java evaluates these arguments left to right, so each decode takes the next bytes in turn.
    // The order is four booleans, the float chance, two VarInt caps, the bot flag, seventeen ID
    // strings, two VarInt counts, five doubles and two floats, then the nested snapshots.
    public static AdminConfigSnapshot read(ByteBuf buf) {
        return new AdminConfigSnapshot(
                ByteBufCodecs.BOOL.decode(buf),
                ByteBufCodecs.BOOL.decode(buf),
                ByteBufCodecs.BOOL.decode(buf),
                ByteBufCodecs.BOOL.decode(buf),
                ByteBufCodecs.FLOAT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.BOOL.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.DOUBLE.decode(buf),
                ByteBufCodecs.DOUBLE.decode(buf),
                ByteBufCodecs.DOUBLE.decode(buf),
                ByteBufCodecs.DOUBLE.decode(buf),
                ByteBufCodecs.DOUBLE.decode(buf),
                ByteBufCodecs.FLOAT.decode(buf),
                ByteBufCodecs.FLOAT.decode(buf),
                ExperienceConfigSnapshot.read(buf),
                ClassRankConfigSnapshot.read(buf));
    }

    // Mirrors read step for step. A component written with another codec, or moved out of place,
    // would shift every value read after it.
    public void write(ByteBuf buf) {
        ByteBufCodecs.BOOL.encode(buf, this.proxyCompatibility);
        ByteBufCodecs.BOOL.encode(buf, this.proxyDirectOnly);
        ByteBufCodecs.BOOL.encode(buf, this.proxyTrustForwardedIdentity);
        ByteBufCodecs.BOOL.encode(buf, this.winnerSkinDrops);
        ByteBufCodecs.FLOAT.encode(buf, this.winnerSkinDropChance);
        ByteBufCodecs.VAR_INT.encode(buf, this.maxPartyMembers);
        ByteBufCodecs.VAR_INT.encode(buf, this.maxClanMembers);
        ByteBufCodecs.BOOL.encode(buf, this.leaderboardBotEnabled);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.leaderboardBotChannelId);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.commandBotChannelId);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.chatBotChannelId);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.giveawayBotChannelId);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.playerThresholdBotChannelId);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.matchmakingVoiceChannelId);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.axisVoiceChannelId1);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.alliesVoiceChannelId1);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.ffaVoiceChannelId1);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.axisVoiceChannelId2);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.alliesVoiceChannelId2);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.ffaVoiceChannelId2);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.infectedVoiceChannelId);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.leaderboardBotRoleId);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.giveawayBotRoleId);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.playerThresholdBotRoleId);
        ByteBufCodecs.STRING_UTF8.encode(buf, this.verifiedBotRoleId);
        ByteBufCodecs.VAR_INT.encode(buf, this.playerThresholdCount);
        ByteBufCodecs.VAR_INT.encode(buf, this.playerThresholdCooldownCount);
        ByteBufCodecs.DOUBLE.encode(buf, this.playerThresholdCooldownMinutes);
        ByteBufCodecs.DOUBLE.encode(buf, this.leaderboardBotIntervalHours);
        ByteBufCodecs.DOUBLE.encode(buf, this.leaveMatchX);
        ByteBufCodecs.DOUBLE.encode(buf, this.leaveMatchY);
        ByteBufCodecs.DOUBLE.encode(buf, this.leaveMatchZ);
        ByteBufCodecs.FLOAT.encode(buf, this.leaveMatchYaw);
        ByteBufCodecs.FLOAT.encode(buf, this.leaveMatchPitch);
        // The nested snapshots go last, after the leave-match facing, and read decodes them last
        // as well.
        this.experience.write(buf);
        this.classRanks.write(buf);
    }

    /**
     * Copies every value into the config. The sender may be any client, so the limits the admin
     * screen checks are kept here too: out-of-range numbers are clamped, a non-finite decimal or
     * an ID with other characters than digits leaves the config's value as it was.
     */
    public void applyTo(MercFrontCoreConfig config) {
        // Boolean toggles are copied as sent, since they have no range to check.
        config.proxy.compatibility = this.proxyCompatibility;
        config.proxy.directOnly = this.proxyDirectOnly;
        config.proxy.trustForwardedIdentity = this.proxyTrustForwardedIdentity;
        config.winnerSkinDrops.enabled = this.winnerSkinDrops;
        // NaN or an infinite chance keeps the old value. A finite chance is clamped into 0 to 1,
        // so 1.5 becomes 1.0 and -0.2 becomes 0.0.
        if (Float.isFinite(this.winnerSkinDropChance)) {
            config.winnerSkinDrops.chance = Math.clamp(this.winnerSkinDropChance, 0.0F, 1.0F);
        }
        // Both caps are held to 2 through 32, so 40 becomes 32 and 0 becomes 2.
        config.social.maxPartyMembers = Math.clamp(this.maxPartyMembers, 2, 32);
        config.social.maxClanMembers = Math.clamp(this.maxClanMembers, 2, 32);

        MercFrontCoreConfig.DiscordBot bot = config.discordBot;
        bot.enabled = this.leaderboardBotEnabled;
        // Each ID goes through digitsOr on its own. An ID with other characters leaves only that
        // setting unchanged, and the rest still apply.
        bot.leaderboardBotChannelId = digitsOr(this.leaderboardBotChannelId, bot.leaderboardBotChannelId);
        bot.commandBotChannelId = digitsOr(this.commandBotChannelId, bot.commandBotChannelId);
        bot.chatBotChannelId = digitsOr(this.chatBotChannelId, bot.chatBotChannelId);
        bot.giveawayBotChannelId = digitsOr(this.giveawayBotChannelId, bot.giveawayBotChannelId);
        bot.playerThresholdBotChannelId = digitsOr(this.playerThresholdBotChannelId, bot.playerThresholdBotChannelId);
        bot.matchmakingVoiceChannelId = digitsOr(this.matchmakingVoiceChannelId, bot.matchmakingVoiceChannelId);
        bot.axisVoiceChannelId1 = digitsOr(this.axisVoiceChannelId1, bot.axisVoiceChannelId1);
        bot.alliesVoiceChannelId1 = digitsOr(this.alliesVoiceChannelId1, bot.alliesVoiceChannelId1);
        bot.ffaVoiceChannelId1 = digitsOr(this.ffaVoiceChannelId1, bot.ffaVoiceChannelId1);
        bot.axisVoiceChannelId2 = digitsOr(this.axisVoiceChannelId2, bot.axisVoiceChannelId2);
        bot.alliesVoiceChannelId2 = digitsOr(this.alliesVoiceChannelId2, bot.alliesVoiceChannelId2);
        bot.ffaVoiceChannelId2 = digitsOr(this.ffaVoiceChannelId2, bot.ffaVoiceChannelId2);
        bot.infectedVoiceChannelId = digitsOr(this.infectedVoiceChannelId, bot.infectedVoiceChannelId);
        bot.leaderboardBotRoleId = digitsOr(this.leaderboardBotRoleId, bot.leaderboardBotRoleId);
        bot.giveawayBotRoleId = digitsOr(this.giveawayBotRoleId, bot.giveawayBotRoleId);
        bot.playerThresholdBotRoleId = digitsOr(this.playerThresholdBotRoleId, bot.playerThresholdBotRoleId);
        bot.verifiedBotRoleId = digitsOr(this.verifiedBotRoleId, bot.verifiedBotRoleId);
        // Both counts are held to 0 through 500, so 600 becomes 500 and -3 becomes 0.
        bot.playerThresholdCount = Math.clamp(this.playerThresholdCount, 0, 500);
        bot.playerThresholdCooldownCount = Math.clamp(this.playerThresholdCooldownCount, 0, 500);
        // A finite cooldown is raised to at least 0 and has no upper limit. A non-finite cooldown
        // is skipped.
        if (Double.isFinite(this.playerThresholdCooldownMinutes)) {
            bot.playerThresholdCooldownMinutes = Math.max(0.0D, this.playerThresholdCooldownMinutes);
        }
        if (Double.isFinite(this.leaderboardBotIntervalHours)) {
            // The interval is raised to at least 0.1 hours, so 0 or a negative number becomes 0.1.
            // NaN and the infinities keep the old interval.
            bot.intervalHours = Math.max(0.1D, this.leaderboardBotIntervalHours);
        }

        // The five leave-match values are applied together or not at all. If any one of them is
        // non-finite, position and facing all keep their old values, so the spot is never half
        // updated.
        if (Double.isFinite(this.leaveMatchX) && Double.isFinite(this.leaveMatchY) && Double.isFinite(this.leaveMatchZ)
                && Float.isFinite(this.leaveMatchYaw) && Float.isFinite(this.leaveMatchPitch)) {
            config.leaveMatch.x = this.leaveMatchX;
            config.leaveMatch.y = this.leaveMatchY;
            config.leaveMatch.z = this.leaveMatchZ;
            config.leaveMatch.yaw = this.leaveMatchYaw;
            config.leaveMatch.pitch = this.leaveMatchPitch;
        }

        // The nested sections apply their own rules: negative XP becomes 0, and a blank rank name
        // becomes RECRUIT.
        this.experience.applyTo(config.experience);
        this.classRanks.applyTo(config.classRanks);
    }

    /** A blank ID clears the value; digits replace it; anything else keeps the old one. */
    private static String digitsOr(String id, String current) {
        // A null ID keeps the current value.
        if (id == null) {
            return current;
        }
        // Surrounding spaces are dropped first, so " 123 " becomes "123". A blank ID trims to "",
        // whose empty character stream passes allMatch, and that clears the value. "12a" fails the
        // check, so current is returned.
        String trimmed = id.trim();
        return trimmed.chars().allMatch(Character::isDigit) ? trimmed : current;
    }
}
