/*
 * Checks the server's data stores across restarts, damaged files and a changed config, plus admin
 * access and chat prefixes. Each store is loaded from a server's folder, with JSON files under its
 * mercfrontcore directory. A test points a store at other data by building a MinecraftServer on a
 * temp directory and calling load. host.startServer or restartServer then brings back the host's
 * own data and config.
 */
package dev.quadelix.mercfrontcore.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.quadelix.mercfrontcore.StandInHostFixture;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfigManager;
import dev.quadelix.mercfrontcore.data.AdminAccessStore;
import dev.quadelix.mercfrontcore.data.ClanStore;
import dev.quadelix.mercfrontcore.data.DiscordVerificationStore;
import dev.quadelix.mercfrontcore.data.FriendStore;
import dev.quadelix.mercfrontcore.data.KillCardFrameStore;
import dev.quadelix.mercfrontcore.data.MapRatingStore;
import dev.quadelix.mercfrontcore.data.PlayerGunPatternStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.host.Host;

class ServerDataTest {
    @Test
    void storesSurviveARestartAndTheFirstSaveKeepsThem() throws Exception {
        Host host = StandInHostFixture.host();
        MinecraftServer server = host.server();
        ServerPlayer leader = host.playerOrJoin("Keeper");
        ServerPlayer friend = host.playerOrJoin("Pal");
        // Writes to four stores, so each one's reload after the restart can be checked.
        assertTrue(ClanStore.getInstance().createClan(server, leader.getUUID(), "Keeper", "KEEP"));
        SocialManager.getInstance().sendFriendRequest(friend, leader);
        assertTrue(SocialManager.getInstance().acceptFriendRequest(server, leader.getUUID(), friend.getUUID()));
        KillCardFrameStore.getInstance().grantPlayerFrame(leader.getUUID(), "gold_frame");
        MapRatingStore.getInstance().recordRating(server, "Carentan", "tdm", 4.0F, leader.getUUID());

        host.stopServer();
        // A new process starts with empty stores: loading from an empty folder empties them.
        MinecraftServer empty = new MinecraftServer(Files.createTempDirectory("empty-run"));
        ClanStore.getInstance().load(empty);
        FriendStore.getInstance().load(empty);
        KillCardFrameStore.getInstance().load(empty);
        MapRatingStore.getInstance().load(empty);
        host.startServer();

        assertNotNull(ClanStore.getInstance().getClanByName("KEEP"));
        assertEquals(List.of(friend.getUUID()), FriendStore.getInstance().getFriends(leader.getUUID()));
        assertTrue(KillCardFrameStore.getInstance().getOwnedFrames(leader.getUUID()).ownedFrames().contains("gold_frame"));
        // The first save after the restart writes the stored rating back beside the new one.
        MapRatingStore.getInstance().recordRating(server, "Carentan", "tdm", 2.0F, friend.getUUID());
        String ratings = Files.readString(server.getFile("mercfrontcore").resolve("map_ratings.json"));
        assertTrue(ratings.contains(leader.getUUID().toString()) && ratings.contains(friend.getUUID().toString()), ratings);
    }

    /** A value of the wrong type costs that value alone: the entries after it load, so the next save keeps them. */
    @Test
    void aMalformedValueLeavesTheRestOfItsFileLoaded() throws Exception {
        Host host = StandInHostFixture.host();
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();
        UUID third = UUID.randomUUID();
        Path dir = Files.createDirectories(Files.createTempDirectory("malformed-run").resolve("mercfrontcore"));
        // Clan TWO's members list holds an empty object. ONE, before it, and THREE, after it, must
        // still load.
        Files.writeString(dir.resolve("clans.json"), """
                {"clans": [{"name": "ONE", "leader": "%s"}, {"name": "TWO", "leader": "%s", "members": [{}]}, {"name": "THREE", "leader": "%s"}]}
                """.formatted(first, second, third));
        // A null discordUsername is read as an empty string, and the next link still loads.
        Files.writeString(dir.resolve("discord_links.json"), """
                {"links": [{"minecraftUuid": "%s", "minecraftName": "Two", "discordUserId": "d2", "discordUsername": null},
                           {"minecraftUuid": "%s", "minecraftName": "Three", "discordUserId": "d3"}]}
                """.formatted(second, third));
        // The second player's mint is text where a number belongs. That choice falls back to
        // NO_MINT, while the third player's pattern loads as written.
        Files.writeString(dir.resolve("player_gun_patterns.json"), """
                {"%s": {"bf:m1_garand": {"selected": "camo", "owned": [{"name": "camo", "mint": "worn"}]}},
                 "%s": {"bf:m1_garand": {"selected": "tiger", "owned": [{"name": "tiger", "mint": 0.25}]}}}
                """.formatted(second, third));
        // The server is stopped before the stores load the damaged files, and restarted in finally
        // so the host's data comes back.
        host.stopServer();
        MinecraftServer malformed = new MinecraftServer(dir.getParent());
        ClanStore.getInstance().load(malformed);
        DiscordVerificationStore.getInstance().load(malformed);
        PlayerGunPatternStore.getInstance().load(malformed);
        try {
            assertEquals("ONE", ClanStore.getInstance().getClanByMember(first).name());
            assertEquals("THREE", ClanStore.getInstance().getClanByMember(third).name());
            assertEquals("", DiscordVerificationStore.getInstance().getLinkByDiscordId("d2").discordUsername());
            assertEquals(third, DiscordVerificationStore.getInstance().getLinkByDiscordId("d3").minecraftUuid());
            assertEquals(PlayerGunPatternStore.NO_MINT, PlayerGunPatternStore.getInstance().getPlayerPatterns(second).get("bf:m1_garand").selectedMint());
            assertEquals("tiger", PlayerGunPatternStore.getInstance().getPlayerPatterns(third).get("bf:m1_garand").selectedPattern());
        } finally {
            host.startServer();
        }
    }

    @Test
    void configuredClanSizeCapsInvites() throws Exception {
        Host host = StandInHostFixture.host();
        MinecraftServer server = host.server();
        Path config = server.getFile("config").resolve("mercfrontcore.json");
        // A restart first writes the config file, so it can be read and edited below.
        host.restartServer();
        String written = Files.readString(config);
        try {
            // Only the first "maxClanMembers" value in the file is replaced, with 2.
            Files.writeString(config, written.replaceFirst("\"maxClanMembers\": \\d+", "\"maxClanMembers\": 2"));
            host.restartServer();
            ServerPlayer leader = host.playerOrJoin("Capper");
            ServerPlayer first = host.playerOrJoin("FirstIn");
            ServerPlayer second = host.playerOrJoin("SecondIn");
            ClanStore clans = ClanStore.getInstance();
            assertTrue(clans.createClan(server, leader.getUUID(), "Capper", "CAP"));
            assertTrue(clans.invite(server, leader.getUUID(), first.getUUID(), "FirstIn"));
            assertTrue(clans.acceptInvite(server, first.getUUID(), "CAP"));
            // The cap counts the leader: Capper plus FirstIn make 2, so SecondIn can't be invited.
            assertFalse(clans.invite(server, leader.getUUID(), second.getUUID(), "SecondIn"));
            assertEquals(2, MercFrontCoreConfigManager.get().social.maxClanMembers);
        } finally {
            // Writing the saved text back and restarting gives later tests the config they started
            // with.
            Files.writeString(config, written);
            host.restartServer();
        }
    }

    @Test
    void adminAccessNeedsOperatorLevelOrTheAllowList() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer stranger = host.playerOrJoin("Stranger");

        // The local player has access without being granted it, while another player needs the
        // allow list.
        assertTrue(PermissionCompat.hasAdminAccess(host.localPlayer()));
        assertFalse(PermissionCompat.hasAdminAccess(stranger));
        AdminAccessStore.getInstance().grant(host.server(), stranger.getUUID());
        assertTrue(PermissionCompat.hasAdminAccess(stranger));
        AdminAccessStore.getInstance().revoke(host.server(), stranger.getUUID());
        assertFalse(PermissionCompat.hasAdminAccess(stranger));
    }

    @Test
    void prefixComesFromThePermissionsPluginWithTheClanTag() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer member = host.playerOrJoin("Decorated");
        // The prefix file is keyed by player name, and only Decorated has an entry.
        Files.writeString(host.server().getFile("luckperms.json"),
                "{\"users\": {\"Decorated\": {\"prefix\": \"&c[VIP]\"}}}");
        assertTrue(ClanStore.getInstance().createClan(host.server(), member.getUUID(), "Decorated", "DEC"));

        String prefix = ClanStore.getInstance().appendClanTag(member.getUUID(), LuckPermsPrefixCompat.getPrefix(member));

        // The clan tag is added after the plugin's prefix, with &7 colour codes around its
        // brackets.
        assertEquals("&c[VIP] &7&7[DEC&7]&7", prefix);
        // A player with no entry in the file gets an empty prefix.
        assertEquals("", LuckPermsPrefixCompat.getPrefix(host.playerOrJoin("Plain")));
        // Without a clan the prefix stays as written, with the space before the name.
        assertEquals("&c[VIP] ", ClanStore.getInstance().appendClanTag(host.playerOrJoin("Plain").getUUID(), "&c[VIP] "));
    }
}
