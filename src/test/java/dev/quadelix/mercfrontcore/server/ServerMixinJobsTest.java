/*
 * Checks the server-side mixins by calling the game-mode mod's methods they hook, then asserting
 * on what follows: messages drained from players, inventory slots, stored class selections, files
 * written under the server folder and packets sent to the cloud. All tests share one host from
 * StandInHostFixture, so players, the profiles a.a() keeps and the stores persist between them.
 * Each test therefore uses player names of its own, and Match gives each player a game named after
 * it. Changes to the shared config (class ranks, winner drops) are undone in finally blocks.
 */
package dev.quadelix.mercfrontcore.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.boehmod.bflib.cloud.packet.PacketMMMapRating;
import com.boehmod.blockfront.GunSkinCatalog;
import com.boehmod.blockfront.a;
import com.boehmod.blockfront.hd_0;
import com.boehmod.blockfront.ip;
import com.boehmod.blockfront.lc;
import com.boehmod.blockfront.mG;
import com.boehmod.blockfront.mQ;
import com.boehmod.blockfront.mU;
import com.boehmod.blockfront.mV;
import com.boehmod.blockfront.nc;
import com.boehmod.blockfront.nf;
import com.boehmod.blockfront.nj;
import com.boehmod.blockfront.nn;
import com.boehmod.blockfront.np;
import com.boehmod.blockfront.pi;
import com.boehmod.blockfront.pz;
import com.boehmod.blockfront.qJ;
import com.boehmod.blockfront.qK;
import com.boehmod.blockfront.qs;
import com.boehmod.blockfront.rE;
import com.boehmod.blockfront.rS;
import com.boehmod.blockfront.re;
import com.boehmod.blockfront.sj;
import com.boehmod.blockfront.tQ;
import com.boehmod.blockfront.tn;
import com.boehmod.blockfront.util.ClanUtils;

import dev.quadelix.mercfrontcore.StandInHostFixture;
import dev.quadelix.mercfrontcore.addon.FrontCoreCosmeticProvider;
import dev.quadelix.mercfrontcore.addon.FrontCoreCosmeticRegistry;
import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfig;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfigManager;
import dev.quadelix.mercfrontcore.data.ClanStore;
import dev.quadelix.mercfrontcore.data.PlayerGunPatternStore;
import dev.quadelix.mercfrontcore.data.PlayerGunSkinStore;
import dev.quadelix.mercfrontcore.entity.ReplayAimTrackedPlayer;
import dev.quadelix.mercfrontcore.net.packet.PlayerReplayAimStateSyncPacket;
import dev.quadelix.mercfrontcore.setup.CustomGunSkinIndex;
import dev.quadelix.mercfrontcore.setup.GunSkinIndex;
import dev.quadelix.mercfrontcore.util.ClassRankCompat;
import dev.quadelix.mercfrontcore.util.ReplayAimMessageCodec;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.junit.jupiter.api.Test;

import standin.host.Host;

/** Each job of the server-side mixins, run by calling the game-mode mod's method they change. */
public class ServerMixinJobsTest {
    /**
     * Received as this key itself, while the XP refusal arrives as finished text, so one assertion
     * tells the two refusals apart.
     */
    private static final String RANK_MESSAGE = "bf.message.gamemode.class.error.rank";

    /** A player alone in a game of its own, on a team whose SNIPER 0 loadout (a gun) needs minimumXp. */
    private record Match(ServerPlayer player, mV<?, ?, ?> game, nc team, np loadout) {
        /**
         * The loadout goes under SNIPER slot 0, the slot pickSniper asks for. XP is set on the
         * profile that a.a() keeps per UUID, created on first lookup. The inventory and received
         * messages are emptied last, so assertions see only what pickSniper or a grant adds.
         */
        static Match of(String name, int exp, int minimumXp) throws Exception {
            Host host = StandInHostFixture.host();
            ServerPlayer player = host.playerOrJoin(name);
            mV<?, ?, ?> game = host.joinGame(player, "tdm", name);
            nc team = new nc();
            np loadout = new np(minimumXp, gun());
            team.a(game).put(qs.SNIPER, 0, loadout);
            game.b().joinTeam(player.getUUID(), team);
            a.a().a(player).setExp(exp);
            player.getInventory().clearContent();
            player.drainReceived();
            return new Match(player, game, team, loadout);
        }

        void pickSniper() {
            game.handleClassChangeRequest(a.a(), player.serverLevel(), player, player.getUUID(), qs.SNIPER, 0);
        }

        /**
         * The class is stored as its qs ordinal under qK.k's key; -1 is the default when nothing
         * is stored, which is what the refusals leave behind.
         */
        int selectedClass() {
            return game.a(player.getUUID()).getInteger(qK.k.getKey(), -1);
        }

        /**
         * of() cleared the inventory, so an item in slot 0 can only come from the loadout grant.
         */
        boolean hasLoadout() {
            return !player.getInventory().getItem(0).isEmpty();
        }
    }

    /** A payload context for a player's payload to the server; public, as the mixins read it by reflection. */
    public record ServerContext(Player player) implements IPayloadContext {
        @Override
        public PacketFlow flow() {
            return PacketFlow.SERVERBOUND;
        }

        /**
         * Runs the task at once on the calling thread, so whatever a payload handler queues has
         * happened by the time the handler call returns.
         */
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    /**
     * A new stack on each call, of Host.STARTER_ITEM, the same item id the skin test grants its
     * skin for.
     */
    private static ItemStack gun() {
        return new ItemStack(BuiltInRegistries.ITEM.get(Host.STARTER_ITEM));
    }

    /**
     * Applies a default config with only the sniper rank changed. The finally block reapplies the
     * managed config even when an assertion fails, so later tests check against its ranks again.
     */
    private static void withSniperRank(String rank, ThrowingRunnable test) throws Exception {
        MercFrontCoreConfig config = new MercFrontCoreConfig();
        config.classRanks.sniper = rank;
        ClassRankCompat.applyConfiguredRanks(config);
        try {
            test.run();
        } finally {
            ClassRankCompat.applyConfiguredRanks(MercFrontCoreConfigManager.get());
        }
    }

    /**
     * Lets the test body call Match.of, which throws a checked Exception that Runnable.run cannot.
     */
    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    void classChangeGivesTheRankOrXpMessageOrTheClassAndLoadout() throws Exception {
        withSniperRank("CORPORAL", () -> {
            // By PlayerRank's thresholds (PRIVATE at 1000, CORPORAL at 5000), 1000 XP is PRIVATE,
            // below CORPORAL. Only the rank key is received, not the XP text, although 1000 is
            // also below 8000.
            Match belowRank = Match.of("GateRecruit", 1000, 8000);
            belowRank.pickSniper();
            assertEquals(List.of(RANK_MESSAGE), belowRank.player().drainReceived());
            assertEquals(-1, belowRank.selectedClass());
            assertFalse(belowRank.hasLoadout());

            Match belowXp = Match.of("GateCorporal", 6000, 8000);
            // 6000 XP reaches CORPORAL but not 8000. RIFLEMAN is stored first, so the -1 below
            // shows that the refusal clears an earlier selection.
            belowXp.game().a(belowXp.player().getUUID()).setInteger(qK.k.getKey(), qs.RIFLEMAN.ordinal());
            belowXp.pickSniper();
            assertEquals(List.of("This loadout needs 8000 XP; you have 6000 XP."), belowXp.player().drainReceived());
            assertEquals(-1, belowXp.selectedClass());
            assertFalse(belowXp.hasLoadout());

            // 9000 is at least 5000 for the rank and at least 8000 for the loadout, so both checks
            // pass.
            Match both = Match.of("GateVeteran", 9000, 8000);
            both.pickSniper();
            assertEquals(List.of("Class: SNIPER 0"), both.player().drainReceived());
            assertEquals(qs.SNIPER.ordinal(), both.selectedClass());
            assertTrue(both.hasLoadout());

            // A respawn or restore loadout of a stored selection that no longer passes is refused too.
            a.a().a(both.player()).setExp(7000);
            // Cleared so that hasLoadout below reflects only what method_2945 grants from the
            // stored SNIPER selection.
            both.player().getInventory().clearContent();
            // 7000 still ranks CORPORAL (SERGEANT needs 15000) but is under 8000, so only the XP
            // check fails here.
            nf.method_2945(both.player().serverLevel(), both.game(), both.player().getUUID());
            assertEquals(List.of("This loadout needs 8000 XP; you have 7000 XP."), both.player().drainReceived());
            assertEquals(-1, both.selectedClass());
            assertFalse(both.hasLoadout());
        });
    }

    @Test
    void gateBranchesCreativeNoTeamAndNoMinimumXp() throws Exception {
        withSniperRank("CORPORAL", () -> {
            // Creative players pass every layer, the giveLoadout hook too: no message, the class
            // and its loadout.
            Match creative = Match.of("GateCreative", 0, 8000);
            // 0 XP is RECRUIT and under 8000, so it fails the rank check and the XP check alike;
            // only the game mode lets it through.
            creative.player().setGameMode(GameType.CREATIVE);
            creative.pickSniper();
            assertEquals(List.of("Class: SNIPER 0"), creative.player().drainReceived());
            assertEquals(qs.SNIPER.ordinal(), creative.selectedClass());
            assertTrue(creative.hasLoadout());

            // A player in a game but on no team is not checked: the grant goes through.
            ServerPlayer loner = StandInHostFixture.host().playerOrJoin("GateLoner");
            StandInHostFixture.host().joinGame(loner, "tdm", "GateLoner");
            loner.getInventory().clearContent();
            loner.drainReceived();
            // nf.a is called directly, with no class change, an 8000 minimum and no XP set for
            // this player. The item in slot 0 and the empty message list show that the grant went
            // through without a refusal.
            nf.a(loner.serverLevel(), loner, new np(8000, gun()));
            assertFalse(loner.getInventory().getItem(0).isEmpty());
            assertEquals(List.of(), loner.drainReceived());

            // A loadout without a minimum needs no XP, only the class's rank.
            Match noMinimum = Match.of("GateFree", 5000, 0);
            noMinimum.pickSniper();
            assertEquals(List.of("Class: SNIPER 0"), noMinimum.player().drainReceived());
            assertTrue(noMinimum.hasLoadout());
        });
    }

    @Test
    void skinsAreReappliedAfterALoadoutGrant() throws Exception {
        Match match = Match.of("SkinnedSniper", 0, 0);
        // The skin is stored for STARTER_ITEM's id, the item gun() put in this loadout, so it
        // matches the stack the grant gives.
        PlayerGunSkinStore.getInstance().grantPlayerSkin(match.player().getUUID(), Host.STARTER_ITEM.toString(), "winter");

        nf.a(match.player().serverLevel(), match.player(), match.loadout());

        // Expects the stack in slot 0 to carry, under tQ.y, the value set by reapplying the stored
        // skin after the grant.
        assertEquals(2, match.player().getInventory().getItem(0).get(tQ.y));
    }

    @Test
    void weaponNamesShowTheCustomNameOrCustomSkinColouredByRarity() throws Exception {
        Host host = StandInHostFixture.host();
        // The rifle, its GOLD skin arctic (id 7) and the provider's DIAMOND custom skin neon are
        // all registered before the indexes are rebuilt below.
        ResourceLocation gunId = ResourceLocation.fromNamespaceAndPath("bf", "name_test_rifle");
        re rifle = BuiltInRegistries.ITEM.register(gunId, new re());
        GunSkinCatalog.register(gunId, new GunSkinCatalog.Skin("arctic", 7, "GOLD"));
        FrontCoreCosmeticRegistry.register(new FrontCoreCosmeticProvider() {
            public String addonId() {
                return "name_test";
            }

            public String displayName() {
                return "Name test";
            }

            public Map<ResourceLocation, Map<String, CustomGunSkinEntry>> customGunSkins() {
                return Map.of(gunId, Map.of("neon", new CustomGunSkinEntry(ResourceLocation.fromNamespaceAndPath("bf", "neon"), "DIAMOND")));
            }
        });
        // Both skin indexes are built once per JVM; another test may have built them already.
        for (Class<?> index : List.of(GunSkinIndex.class, CustomGunSkinIndex.class)) {
            // Setting the static initialized flag back to false makes each index build again, so
            // it sees the rifle and both skins registered above.
            Field initialized = index.getDeclaredField("initialized");
            initialized.setAccessible(true);
            initialized.set(null, false);
        }

        ServerPlayer player = host.playerOrJoin("Namer");
        ItemStack named = new ItemStack(rifle);
        // The stack is put in the player's inventory so that applyToPlayer, which works on the
        // player, reaches it with the arctic skin and the new name.
        player.getInventory().setSelected(named);
        PlayerGunSkinStore.getInstance().grantPlayerSkin(player.getUUID(), gunId.toString(), "arctic");
        PlayerGunSkinStore.getInstance().renamePlayerGun(player.getUUID(), gunId.toString(), "Old Faithful");
        PlayerGunSkinStore.getInstance().applyToPlayer(player);
        ItemStack customSkin = new ItemStack(rifle);
        // This stack is never in an inventory; it gets the neon skin directly.
        CustomGunSkinIndex.applyCustomSkin(customSkin, rifle, "neon");

        Component customName = rifle.getName(named);
        Component skinName = rifle.getName(customSkin);
        // The renamed stack shows the item's id path and its custom name, coloured for the GOLD
        // arctic skin. The neon stack shows the skin's name instead, coloured for DIAMOND. A stack
        // with neither keeps the bare path.
        assertEquals("name_test_rifle | Old Faithful", customName.getString());
        assertEquals(0xD86CCD, customName.getStyle().getColor().getValue());
        assertEquals("name_test_rifle | neon", skinName.getString());
        assertEquals(0xE84558, skinName.getStyle().getColor().getValue());
        assertEquals("name_test_rifle", rifle.getName(new ItemStack(rifle)).getString());
    }

    @Test
    void winnersGetOneDropPerMatchAtTheConfiguredChance() throws Exception {
        // The drop settings are the shared config object, changed in place; the finally block puts
        // enabled and chance back so that other tests get no drops.
        MercFrontCoreConfig.WinnerSkinDrops drops = MercFrontCoreConfigManager.get().winnerSkinDrops;
        ServerPlayer loser = StandInHostFixture.host().playerOrJoin("DropLoser");
        Match winner = Match.of("DropWinner", 0, 0);
        loser.drainReceived();
        try {
            drops.enabled = true;
            // A chance of 0 gives no drop, so the winner receives only the victory line.
            drops.chance = 0.0F;
            // The winner is given through the team in nn. Both UUIDs are in the match's player
            // set, so the loser, who joined no game, still receives the defeat line.
            winner.game().finishMatch(winner.player().serverLevel(), a.a(), new qJ(), true,
                    new nn(winner.team(), Set.of()), Set.of(winner.player().getUUID(), loser.getUUID()));
            assertEquals(List.of("Victory"), winner.player().drainReceived());
            assertEquals(List.of("Defeat"), loser.drainReceived());

            // A chance of 1 makes the drop certain, in a second game where nn names the winner by
            // UUID alongside an empty new nc.
            drops.chance = 1.0F;
            mV<?, ?, ?> nextMatch = StandInHostFixture.host().joinGame(winner.player(), "tdm", "DropSecondMatch");
            nextMatch.finishMatch(winner.player().serverLevel(), a.a(), new qJ(), true,
                    new nn(new nc(), Set.of(winner.player().getUUID())), Set.of(winner.player().getUUID(), loser.getUUID()));
            List<String> received = winner.player().drainReceived();
            // Exactly one drop line, and exactly one item added across the skin and pattern
            // stores, for a player who got nothing from the first match.
            assertEquals(1, received.stream().filter(line -> line.startsWith("Winner drop: you got the ")).count(), received.toString());
            assertEquals(1, PlayerGunSkinStore.getInstance().getPlayerSkins(winner.player().getUUID()).size()
                    + PlayerGunPatternStore.getInstance().getPlayerPatterns(winner.player().getUUID()).size());
            assertEquals(List.of("Defeat"), loser.drainReceived());
        } finally {
            drops.enabled = false;
            drops.chance = 0.1F;
        }
    }

    @Test
    void theAimingPayloadReachesEveryClientThreeWays() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer aimer = host.playerOrJoin("Aimer");
        ServerPlayer watcher = host.playerOrJoin("Watcher");
        // Drained first so that the check below sees only what the aiming payload sends.
        watcher.drainReceived();

        // sj.a handles the payload as if aimer sent it; host.tick(1) then lets anything scheduled
        // for the next tick run.
        sj.a(new sj(true), new ServerContext(aimer));
        host.tick(1);

        // The cast needs the player's class to implement ReplayAimTrackedPlayer. The three checks
        // after the flag are the typed sync payload, the encoded chat message and the client-side
        // state.
        assertTrue(((ReplayAimTrackedPlayer) aimer).mercfrontcore$isReplayAiming());
        assertTrue(watcher.payloads().contains(new PlayerReplayAimStateSyncPacket(aimer.getUUID(), true)));
        assertTrue(watcher.drainReceived().contains(ReplayAimMessageCodec.encode(aimer.getUUID(), true)));
        assertEquals(Boolean.TRUE, AddonClientData.getInstance().getReplayAimState(aimer.getUUID()));
    }

    @Test
    void hitsOnTargetsNoLongerAliveAreAccepted() throws Exception {
        ServerLevel level = StandInHostFixture.host().server().overworld();
        LivingEntity target = new LivingEntity(level);
        // Discarded, so the target is no longer alive when the hit is checked.
        target.discard();

        assertTrue(rS.a(a.a(), ip.a(), level, target, new rE(), gun()));
        // The same target checked against a new ServerLevel of the same server is refused, so
        // acceptance depends on the level the target was in.
        assertFalse(rS.a(a.a(), ip.a(), new ServerLevel(level.getServer()), target, new rE(), gun()));
    }

    @Test
    void aMapVoteIsStoredAndStillSentToTheCloud() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer voter = host.playerOrJoin("Voter");

        // A rating of 4.0 for Carentan in tdm; the team name plays no part in the cloud packet.
        tn.a(new tn("Carentan", "tdm", "Allies", 4.0F), new ServerContext(voter));

        // The rating is kept under the voter's UUID in mercfrontcore/map_ratings.json, under the
        // server folder.
        String ratings = Files.readString(host.server().getFile("mercfrontcore").resolve("map_ratings.json"));
        assertTrue(ratings.contains("\"" + voter.getUUID() + "\": 4.0"), ratings);
        List<?> sent = hd_0.getInstance().getSentPackets();
        // The last packet sent must be the rating, so storing the vote did not stop it from
        // reaching the cloud; records compare by their fields.
        assertEquals(new PacketMMMapRating(voter.getUUID(), "Carentan", "tdm", 4.0F), sent.get(sent.size() - 1));
    }

    @Test
    void matchChatStartsWithThePermissionsPrefix() throws Exception {
        Host host = StandInHostFixture.host();
        // Written before Chatty joins. The &c colour code of the prefix does not appear in the
        // plain text getString gives, hence "[VIP] Chatty".
        Files.writeString(host.server().getFile("luckperms.json"), "{\"users\": {\"Chatty\": {\"prefix\": \"&c[VIP] \"}}}");
        ServerPlayer chatty = host.playerOrJoin("Chatty");
        ServerPlayer quiet = host.playerOrJoin("Quiet");
        mV<?, ?, ?> game = host.joinGame(chatty, "tdm", "Chat");
        // Built from the same two names and passed to mQ.a, a second chat path that must give the
        // same prefix.
        mG<?, ?, ?> otherNames = new mG<>("tdm", "Chat");

        assertEquals("[VIP] Chatty: hi", nf.getFormattedPlayerMessage(ip.a(), game, chatty, chatty.getUUID(), "Chatty",
                Component.literal("hi"), null).getString());
        assertEquals("[VIP] Chatty: hi", mQ.a(ip.a(), otherNames, chatty, chatty.getUUID(), "Chatty",
                Component.literal("hi"), null).getString());
        // Quiet has no entry in the file, so the message gets no prefix at all, not even a space.
        assertEquals("Quiet: hi", nf.getFormattedPlayerMessage(ip.a(), game, quiet, quiet.getUUID(), "Quiet",
                Component.literal("hi"), null).getString());
        assertEquals("Quiet: hi", mQ.a(ip.a(), otherNames, quiet, quiet.getUUID(), "Quiet",
                Component.literal("hi"), null).getString());
    }

    @Test
    void theClanTagComesOnceBeforeTheCloudClanPrefix() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer member = host.playerOrJoin("Clansman");
        // The clan's tag ABC comes first in every prefix checked below.
        assertTrue(ClanStore.getInstance().createClan(host.server(), member.getUUID(), "Clansman", "ABC"));

        assertEquals("[ABC] ", ClanUtils.getClanPrefix(a.a().a(member)).getString());
        // A different cloud clan is added after the local tag.
        ClanUtils.setCloudClan(member.getUUID(), "XYZ");
        assertEquals("[ABC] [XYZ] ", ClanUtils.getClanPrefix(a.a().a(member)).getString());
        // A cloud clan equal to the local tag is not shown twice.
        ClanUtils.setCloudClan(member.getUUID(), "ABC");
        assertEquals("[ABC] ", ClanUtils.getClanPrefix(a.a().a(member)).getString());
        // Cleared so that this player's cloud clan does not linger in the shared state.
        ClanUtils.setCloudClan(member.getUUID(), null);
    }

    @Test
    void infectedVendorsArePlacedAtThePoseAndResyncedLater() throws Exception {
        Host host = StandInHostFixture.host();
        ServerLevel level = host.server().overworld();
        ServerPlayer survivor = host.playerOrJoin("Survivor");

        // relocateVendor places the vendor at the given position and yaw, and the getEntity check
        // shows that it also adds the vendor to the level.
        lc placed = new pi("Harbour").relocateVendor(level, new mU(new Vec3(10, 64, 20), new Vec2(90, 0)));
        assertEquals(new Vec3(10, 64, 20), placed.position());
        assertEquals(90, placed.getYRot());
        assertSame(placed, level.getEntity(placed.getId()));

        pz infected = new pz("Harbour");
        infected.relocateVendor(level, new nj(new Vec3(1, 2, 3), new Vec2(0, 0)));
        survivor.drainReceived();
        // Nothing is sent during the first 99 ticks after the relocation; the teleport reaches the
        // survivor only on the hundredth.
        host.tick(99);
        assertEquals(List.of(), survivor.drainReceived());
        host.tick(1);
        assertEquals(List.of("[packet] ClientboundTeleportEntityPacket[id=" + infected.getVendor().getId() + ", x=1.0, y=3.0, z=3.0]"),
                survivor.drainReceived());
    }
}
