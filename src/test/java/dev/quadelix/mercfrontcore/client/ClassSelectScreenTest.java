/*
 * Drives the match class-select screen with the local player on one team in both the server's game
 * and the client's, picking rows and reading what the screen draws and what the player is sent.
 * Setup gives the player 100 XP, makes MEDIC need CORPORAL and gives ASSAULT level 1 a 500 XP
 * loadout. Teardown undoes each change to static or shared state, because the host and those
 * settings outlive each test.
 */
package dev.quadelix.mercfrontcore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.boehmod.blockfront.a;
import com.boehmod.blockfront.cC;
import com.boehmod.blockfront.cD;
import com.boehmod.blockfront.hJ;
import com.boehmod.blockfront.it_2;
import com.boehmod.blockfront.l;
import com.boehmod.blockfront.mV;
import com.boehmod.blockfront.nc;
import com.boehmod.blockfront.np;
import com.boehmod.blockfront.pZ;
import com.boehmod.blockfront.qK;
import com.boehmod.blockfront.qs;
import com.boehmod.blockfront.client.screen.match.MatchSelectClassScreen;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.quadelix.mercfrontcore.StandInHostFixture;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfig;
import dev.quadelix.mercfrontcore.util.ClassRankCompat;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.host.Host;

/** The class-select screen of a match, with the local player on a team of the client's game and the server's. */
class ClassSelectScreenTest {
    /**
     * The screen draws this key itself as text, so the tests match the key rather than a
     * translation.
     */
    private static final String RANK_MESSAGE = "bf.message.gamemode.class.error.rank";

    private Host host;
    private Minecraft minecraft;
    private ServerPlayer player;
    private nc team;
    private hJ profile;
    private MatchSelectClassScreen screen;

    @BeforeEach
    void openTheScreen() throws Exception {
        host = StandInHostFixture.host();
        minecraft = host.minecraft();
        player = host.localPlayer();
        mV<?, ?, ?> serverGame = host.joinGame(player, "tdm", "Class Select");
        team = new nc();
        // RIFLEMAN 0 and MEDIC 0 get np(0), open to everyone, and ASSAULT 1 gets np(500), the 500
        // XP that the messages below quote.
        team.a(serverGame).put(qs.RIFLEMAN, 0, new np(0));
        team.a(serverGame).put(qs.ASSAULT, 1, new np(500));
        team.a(serverGame).put(qs.MEDIC, 0, new np(0));
        serverGame.b().joinTeam(player.getUUID(), team);
        // The client's game (the client manager's a()) knows the player's team too.
        it_2 clientGame = l.b().a();
        clientGame.b().joinTeam(player.getUUID(), team);

        MercFrontCoreConfig config = new MercFrontCoreConfig();
        config.classRanks.medic = "CORPORAL";
        // Only medic is set; the fresh config supplies every other class's rank.
        ClassRankCompat.applyConfiguredRanks(config);
        profile = a.a().profile(player.getUUID(), player.getScoreboardName());
        profile.setExp(100);

        screen = new MatchSelectClassScreen(minecraft, team, clientGame);
        minecraft.setScreen(screen);
        // Drains the join output so classNotices counts only what the picks send.
        player.drainReceived();
    }

    @AfterEach
    void leave() {
        // Applying a fresh config puts every rank back, and pZ.SNIPER's minimum and the profile's
        // XP return to 0, since later tests reuse the same host and statics.
        ClassRankCompat.applyConfiguredRanks(new MercFrontCoreConfig());
        pZ.SNIPER.setMinimumXp(0);
        profile.setExp(0);
        host.leaveGame(player);
        minecraft.setScreen(null);
    }

    private cD row(qs matchClass, int level) {
        // Builds a row from the client game's entry for the class and level.
        return new cD(screen, matchClass, level, team.a(l.b().a()).a(matchClass, level));
    }

    /**
     * Renders the open screen into a fresh recorder and keeps only text draws; minecraft.screen
     * must be set when this is called.
     */
    private List<String> texts() {
        GuiGraphics graphics = new GuiGraphics();
        minecraft.screen.render(graphics, 0, 0, 0.0F);
        return graphics.drawn().stream().filter(drawn -> drawn.kind().equals("text")).map(GuiGraphics.Drawn::text).toList();
    }

    private long classNotices() {
        // Draining means each call counts only the notices sent since the previous call.
        return player.drainReceived().stream().filter(line -> line.startsWith("Class: ")).count();
    }

    @Test
    void aPickBelowTheRankOrTheXpIsRefusedOnTheScreenAndAnAllowedOneIsSentOnce() {
        // Order matters: the two refused picks leave the screen open, so the third pick still goes
        // to it. The allowed pick closes the screen, sends one notice and stores RIFLEMAN's
        // ordinal for the player, with -1 meaning nothing was stored.
        screen.method_896(row(qs.MEDIC, 0));
        assertTrue(texts().contains(RANK_MESSAGE));
        assertEquals(0, classNotices());

        screen.method_896(row(qs.ASSAULT, 1));
        assertTrue(texts().contains("This loadout needs 500 XP; you have 100 XP."));
        assertEquals(0, classNotices());

        screen.method_896(row(qs.RIFLEMAN, 0));
        assertNull(minecraft.screen);
        assertEquals(1, classNotices());
        assertEquals(qs.RIFLEMAN.ordinal(), a.a().a(player.getUUID()).a(player.getUUID()).getInteger(qK.k.getKey(), -1));
    }

    @Test
    void aPlayerLackingBothRankAndXpSeesOnlyTheRankMessage() {
        // MEDIC 1 now needs both CORPORAL and 500 XP; with 100 XP the player fails both checks,
        // and only the rank message is shown.
        team.a(l.b().a()).put(qs.MEDIC, 1, new np(500));

        screen.method_896(row(qs.MEDIC, 1));

        List<String> texts = texts();
        assertTrue(texts.contains(RANK_MESSAGE));
        assertTrue(texts.stream().noneMatch(text -> text.startsWith("This loadout needs")));
    }

    @Test
    void aRowUnderTheOtherNamesIsRefusedBelowItsLoadoutsXpAndOtherwiseSentOnce() {
        // This pZ row's minimum comes from pZ.SNIPER.setMinimumXp.
        pZ.SNIPER.setMinimumXp(500);

        screen.method_896(new cC(pZ.SNIPER, 0));
        assertTrue(texts().contains("This loadout needs 500 XP; you have 100 XP."));
        assertSame(screen, minecraft.screen);

        screen.method_896(new cC(pZ.RIFLEMAN, 0));
        assertNull(minecraft.screen);
        assertEquals(1, classNotices());
    }

    @Test
    void theRowsAndTheSelectionShowTheEffectiveXpAndTheLockedHintStaysOnEveryTick() {
        profile.setExpForClass(pZ.SNIPER.ordinal(), 50);
        pZ.SNIPER.setMinimumXp(500);
        GuiGraphics graphics = new GuiGraphics();

        // A row draws its class and level, then its loadout's XP minimum.
        row(qs.ASSAULT, 1).method_981(new PoseStack(), minecraft, l.b(), graphics, l.b().a(), minecraft.font, 10, 60, 0.0F, 0.0F);
        assertEquals(List.of("ASSAULT 1", "500 XP"), graphics.drawn().stream().map(GuiGraphics.Drawn::text).toList());

        // The player's XP in all (100), not the 50 with the class; and the hint outlasts the error's time.
        screen.select(new cC(pZ.SNIPER, 0));
        // 200 ticks run past the time the refusal message is shown; the locked hint is still drawn
        // for a selection below its minimum.
        for (int tick = 0; tick < 200; tick++) {
            screen.tick();
        }
        assertTrue(texts().containsAll(List.of("XP 100 / 500", "This loadout needs 500 XP; you have 100 XP.")));

        screen.select(new cC(pZ.RIFLEMAN, 0));
        for (int tick = 0; tick < 200; tick++) {
            screen.tick();
        }
        // Selecting an open row clears the hint.
        assertTrue(texts().stream().noneMatch(text -> text.startsWith("This loadout needs")));
    }
}
