/*
 * Drives the mod's payload handlers end to end through Host and Network. Payloads sent to the
 * client wait in its task queue, and payloads sent to the server reach the registered handler.
 * Each test then reads the server stores and AddonClientData to confirm both sides agree. The
 * host, the stores and the config are shared, so tests grant items to their own players and
 * restore config values they change. Anything sent to the client lands only after clientFrame runs
 * the queued tasks, which is why each such send is followed by one.
 */
package dev.quadelix.mercfrontcore.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.boehmod.blockfront.qs;
import com.boehmod.blockfront.tQ;

import dev.quadelix.mercfrontcore.StandInHostFixture;
import dev.quadelix.mercfrontcore.client.api.FrontCoreCosmeticsClientApi;
import dev.quadelix.mercfrontcore.client.api.FrontCoreGunNameTagsClientApi;
import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfigManager;
import dev.quadelix.mercfrontcore.data.AddonCommonData;
import dev.quadelix.mercfrontcore.data.ClanStore;
import dev.quadelix.mercfrontcore.data.GunNameTagStore;
import dev.quadelix.mercfrontcore.data.KillCardFrameStore;
import dev.quadelix.mercfrontcore.data.PlayerGunPatternStore;
import dev.quadelix.mercfrontcore.data.PlayerGunSkinStore;
import dev.quadelix.mercfrontcore.data.ProfileOverrideData;
import dev.quadelix.mercfrontcore.net.packet.AdminAccessSyncPacket;
import dev.quadelix.mercfrontcore.net.packet.ClearProfileOverridesPacket;
import dev.quadelix.mercfrontcore.net.packet.LeaderboardRequestPacket;
import dev.quadelix.mercfrontcore.net.packet.LeaveMatchTeleportPacket;
import dev.quadelix.mercfrontcore.net.packet.NewProfileOverridesPacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerKillCardFrameStatePacket;
import dev.quadelix.mercfrontcore.net.packet.RenameClanPacket;
import dev.quadelix.mercfrontcore.net.packet.SelectPlayerGunPatternPacket;
import dev.quadelix.mercfrontcore.net.packet.SelectPlayerGunSkinPacket;
import dev.quadelix.mercfrontcore.net.packet.SetClassRanksPacket;
import dev.quadelix.mercfrontcore.net.packet.SetProfileOverridesPacket;
import dev.quadelix.mercfrontcore.net.packet.SetProfileOverridesPropertyPacket;
import dev.quadelix.mercfrontcore.util.ClassRankCompat;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.host.Host;
import standin.host.Network;

/** Each job sends its payload through the stand-in network to the handler the mod registered. */
class PayloadJobsTest {
    /**
     * The cosmetic tests read their results off the local player's selected item, using this id as
     * the gun.
     */
    private static final ResourceLocation GUN = Host.STARTER_ITEM;

    /** Lets the client handle what the server sent it, as its next frame does. */
    private static void clientFrame() throws Exception {
        // Until this runs, a payload sent to the client has no effect on AddonClientData.
        StandInHostFixture.host().minecraft().runTasks();
    }

    @Test
    void everyPayloadIsRegisteredOnce() throws Exception {
        // Calling host() first ensures the mod has started and registered its payloads before they
        // are listed.
        StandInHostFixture.host();
        List<String> payloads = Network.describeRegistrations();
        // The count covers both directions, so adding or removing a payload changes it.
        assertEquals(27, payloads.size());
        assertTrue(payloads.contains("mercfrontcore:trade_state (to client)"));
        assertTrue(payloads.contains("mercfrontcore:select_player_gun_skin (to server)"));
    }

    @Test
    void aJoiningPlayerGetsEveryonesStateAndItsOwn() throws Exception {
        Host host = StandInHostFixture.host();
        // nameUUIDFromBytes on "OfflinePlayer:" plus the name gives the id an offline-mode server
        // assigns. The frame is therefore granted to this player before it joins.
        UUID joiner = UUID.nameUUIDFromBytes("OfflinePlayer:Joiner".getBytes());
        KillCardFrameStore.getInstance().grantPlayerFrame(joiner, "bronze");
        // Clears what the local player already received, so only messages caused by the join are
        // checked below.
        host.localPlayer().drainReceived();

        ServerPlayer player = host.playerOrJoin("Joiner");

        List<Object> payloads = player.payloads();
        // The joiner receives its own frame state, with the granted frame both owned and selected.
        // It also receives the admin flag set to false, the class ranks, and the prefix of the
        // player already present.
        assertTrue(payloads.stream().anyMatch(payload -> payload instanceof PlayerKillCardFrameStatePacket state
                && state.selectedFrame().equals("bronze") && state.ownedFrames().contains("bronze")), payloads.toString());
        assertTrue(payloads.contains(new AdminAccessSyncPacket(false)));
        assertTrue(payloads.stream().anyMatch(SetClassRanksPacket.class::isInstance));
        assertTrue(payloads.toString().contains("PlayerPrefixSyncPacket[playerUuid=" + host.localPlayer().getUUID()));
        // In the other direction, the local player is told about the joiner's frame.
        assertTrue(host.localPlayer().drainReceived().stream().anyMatch(line -> line.contains("PlayerKillCardFrameSyncPacket[playerUuid=" + joiner + ", frameId=bronze]")));
    }

    @Test
    void killCardFrameSelectEquipsOnlyAnOwnedFrame() throws Exception {
        Host host = StandInHostFixture.host();
        UUID dev = host.localPlayer().getUUID();
        KillCardFrameStore.getInstance().grantPlayerFrame(dev, "ruby");
        KillCardFrameStore.getInstance().grantPlayerFrame(dev, "jade");

        // Only ruby is owned among the three requests. stolen is refused and the blank name is
        // ignored, so ruby stays equipped even though it was not the last request. Granting jade
        // as well shows the result is the requested frame, not simply the last one granted.
        FrontCoreCosmeticsClientApi.selectKillCardFrame("ruby");
        FrontCoreCosmeticsClientApi.selectKillCardFrame("stolen");
        FrontCoreCosmeticsClientApi.selectKillCardFrame(" ");
        clientFrame();

        // The server store, the client API and the client data must all agree once the frame has
        // run.
        assertEquals("ruby", KillCardFrameStore.getInstance().getEquippedFrame(dev));
        assertEquals("ruby", FrontCoreCosmeticsClientApi.getSelectedKillCardFrame());
        assertEquals("ruby", AddonClientData.getInstance().getPlayerKillCardFrame(dev));
    }

    @Test
    void patternAndSkinSelectStoreReconcileAndAnswer() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer dev = host.localPlayer();
        PlayerGunPatternStore.getInstance().grantPlayerPattern(dev.getUUID(), GUN.toString(), "tiger");
        PlayerGunPatternStore.getInstance().grantPlayerPattern(dev.getUUID(), GUN.toString(), "default");
        PlayerGunSkinStore.getInstance().grantPlayerSkin(dev.getUUID(), GUN.toString(), "winter");
        // The skin is owned but deselected, so the later winter request is a real change.
        PlayerGunSkinStore.getInstance().selectPlayerSkin(dev.getUUID(), GUN.toString(), "default");

        // zebra is not owned, so the held item gets no tQ.T value. tiger is owned, so the item
        // gets it and the client's pattern list shows the selection.
        PacketDistributor.sendToServer(new SelectPlayerGunPatternPacket(GUN, "zebra"));
        clientFrame();
        assertEquals(null, dev.getInventory().getSelected().get(tQ.T));
        PacketDistributor.sendToServer(new SelectPlayerGunPatternPacket(GUN, "tiger"));
        clientFrame();
        assertEquals("tiger", dev.getInventory().getSelected().get(tQ.T));
        assertEquals("tiger", AddonClientData.getInstance().getOwnedGunPatterns().get(GUN).selectedPattern());

        // Skins follow the same shape: the unowned desert leaves tQ.y unset, while the owned
        // winter sets it and reaches the client's skin list.
        PacketDistributor.sendToServer(new SelectPlayerGunSkinPacket(GUN, "desert"));
        clientFrame();
        assertEquals(null, dev.getInventory().getSelected().get(tQ.y));
        PacketDistributor.sendToServer(new SelectPlayerGunSkinPacket(GUN, "winter"));
        clientFrame();
        assertEquals(2, dev.getInventory().getSelected().get(tQ.y));
        assertEquals("winter", AddonClientData.getInstance().getOwnedGunSkins().get(GUN).selectedSkin());
    }

    @Test
    void aNameTagRenamesTheGunAndWithoutOneTheClientIsSetBack() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer dev = host.localPlayer();
        PlayerGunSkinStore.getInstance().grantPlayerSkin(dev.getUUID(), GUN.toString(), "winter");
        GunNameTagStore.getInstance().grant(dev.getUUID(), 1);
        // Sends the skin state so the client knows about the gun before the rename.
        PacketDistributor.sendToPlayer(dev, PlayerGunSkinStore.getInstance().toPacket(dev.getUUID()));
        clientFrame();
        // The tag count is read from the client rather than assumed to be 1, because grants from
        // other tests may have added to the shared store. Folding the count into the name makes
        // each run set a new one.
        int tags = AddonClientData.getInstance().getAvailableGunNameTags();

        // A successful rename costs the server one tag, and the new name reaches the client's skin
        // state.
        assertTrue(FrontCoreGunNameTagsClientApi.applyNameTag(GUN.toString(), "Betsy " + tags));
        assertEquals(tags - 1, GunNameTagStore.getInstance().getAvailable(dev.getUUID()));
        assertEquals("Betsy " + tags, AddonClientData.getInstance().getOwnedGunSkins().get(GUN).customName());

        // Spends every server tag but tells the client it still has one. The client API therefore
        // sends the request, and the server must refuse it.
        GunNameTagStore.getInstance().consume(dev.getUUID(), GunNameTagStore.getInstance().getAvailable(dev.getUUID()));
        AddonClientData.getInstance().setAvailableGunNameTags(1);
        // Drains earlier messages so the refusal text is looked for only among this request's
        // replies.
        dev.drainReceived();
        assertTrue(FrontCoreGunNameTagsClientApi.applyNameTag(GUN.toString(), "Stolen"));
        clientFrame();
        assertTrue(dev.drainReceived().contains("You do not have any gun name tags left."));
        // The server's answer sets the client's tag count back to 0 and keeps the earlier name.
        assertEquals(0, AddonClientData.getInstance().getAvailableGunNameTags());
        assertEquals("Betsy " + tags, AddonClientData.getInstance().getOwnedGunSkins().get(GUN).customName());
    }

    @Test
    void clanRenameReachesEveryoneAndRefusesOthers() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer leader = host.playerOrJoin("Chief");
        ServerPlayer member = host.playerOrJoin("Grunt");
        ClanStore clans = ClanStore.getInstance();
        clans.createClan(host.server(), leader.getUUID(), "Chief", "OLD");
        clans.invite(host.server(), leader.getUUID(), member.getUUID(), "Grunt");
        clans.acceptInvite(host.server(), member.getUUID(), "OLD");

        // Each rename is delivered as coming from the given player. The member is refused because
        // it is not the leader. "N" and "SIXSIX" fall outside 2 to 5 visible characters. "&aNEW"
        // passes because the colour code is not counted, which leaves 3 visible characters.
        Network.toServer(member, new RenameClanPacket("NEW"));
        Network.toServer(leader, new RenameClanPacket("N"));
        Network.toServer(leader, new RenameClanPacket("SIXSIX"));
        Network.toServer(leader, new RenameClanPacket("&aNEW"));
        clientFrame();

        assertTrue(member.drainReceived().contains("Only the clan leader can rename the clan."));
        List<String> leaderLines = leader.drainReceived();
        assertEquals(2, leaderLines.stream().filter("Clan tags must be 2-5 visible characters."::equals).count());
        assertTrue(leaderLines.contains("Renamed clan to NEW."));
        // The resolved tag has the colour code removed, while the member's prefix keeps it.
        assertEquals("NEW", AddonClientData.getInstance().getResolvedPlayerClanTag(member.getUUID()));
        assertTrue(AddonClientData.getInstance().getPlayerPrefix(member.getUUID()).contains("&aNEW"));
    }

    @Test
    void theLeaderboardIsStoredUnderTheResolvedPeriod() throws Exception {
        Host host = StandInHostFixture.host();
        // Calls setExp(777) on the object returned by com.boehmod.blockfront.a.a().a, so the
        // leaderboard has a known value to look for.
        com.boehmod.blockfront.a.a().a(host.playerOrJoin("Ranked")).setExp(777);

        // The unknown period is resolved to all_time. The client stores the answer under that
        // resolved key, not under the name that was requested.
        PacketDistributor.sendToServer(new LeaderboardRequestPacket("no_such_period"));
        clientFrame();

        assertTrue(AddonClientData.getInstance().getLeaderboard("all_time").stream()
                .anyMatch(entry -> entry.username().equals("Ranked") && entry.xp() == 777));
    }

    @Test
    void leaveMatchClassRanksOverridesAndTheAdminFlagLand() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer dev = host.localPlayer();
        Vec3 before = dev.position();
        // Outside a game, the request leaves the player where it was. The position is checked with
        // no clientFrame, because the move happens on the server.
        PacketDistributor.sendToServer(new LeaveMatchTeleportPacket());
        assertEquals(before, dev.position());
        host.joinGame(dev, "tdm", "Carentan");
        // Inside a game, the player moves to the configured leaveMatch position, and a.a().a for
        // its UUID returns null afterwards.
        PacketDistributor.sendToServer(new LeaveMatchTeleportPacket());
        var pose = MercFrontCoreConfigManager.get().leaveMatch;
        assertEquals(new Vec3(pose.x, pose.y, pose.z), dev.position());
        assertEquals(null, com.boehmod.blockfront.a.a().a(dev.getUUID()));

        // Changes the shared config and sends the ranks from it. The second send puts RECRUIT back
        // on both sides, so later tests do not see MAJOR.
        MercFrontCoreConfigManager.get().classRanks.sniper = "MAJOR";
        PacketDistributor.sendToPlayer(dev, SetClassRanksPacket.fromCurrentConfig());
        clientFrame();
        assertEquals("Major", ClassRankCompat.getRequiredRank(qs.SNIPER).getTitle());
        MercFrontCoreConfigManager.get().classRanks.sniper = "RECRUIT";
        PacketDistributor.sendToPlayer(dev, SetClassRanksPacket.fromCurrentConfig());
        clientFrame();

        UUID someone = UUID.randomUUID();
        UUID other = UUID.randomUUID();
        // The map is fetched once, before the packets, so the assertions rely on the handlers
        // changing this same map in place.
        Map<UUID, ProfileOverrideData> overrides = AddonCommonData.getInstance().getProfileOverrides();
        // Set gives someone an entry and New adds other beside it. The property packet then
        // changes only someone's level, from 3 to 9, and keeps its name and last value.
        PacketDistributor.sendToPlayer(dev, new SetProfileOverridesPacket(Map.of(someone, new ProfileOverrideData("Ghost", 3, 1))));
        PacketDistributor.sendToPlayer(dev, new NewProfileOverridesPacket(Map.of(other, new ProfileOverrideData("Shade", 1, 0))));
        PacketDistributor.sendToPlayer(dev, new SetProfileOverridesPropertyPacket(someone, SetProfileOverridesPropertyPacket.Property.LEVEL, "", 9));
        clientFrame();
        assertEquals(new ProfileOverrideData("Ghost", 9, 1), overrides.get(someone));
        PacketDistributor.sendToPlayer(dev, new ClearProfileOverridesPacket(Set.of(someone)));
        clientFrame();
        assertEquals(Set.of(other), overrides.keySet());

        // Drains first, so the single expected line is the admin sync and nothing sent before it.
        dev.drainReceived();
        PacketDistributor.sendToPlayer(dev, new AdminAccessSyncPacket(true));
        clientFrame();
        assertEquals(List.of("[payload] AdminAccessSyncPacket[allowed=true]"), dev.drainReceived());
    }
}
