/*
 * Checks loading of the JSON config from a server's run directory, and the byte round trip of the
 * admin snapshot. MercFrontCoreConfigManager keeps the loaded config in static state read through
 * get(), so each load replaces what every later caller sees.
 */
package dev.quadelix.mercfrontcore.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.boehmod.bflib.cloud.common.player.PlayerRank;
import com.boehmod.blockfront.qs;

import dev.quadelix.mercfrontcore.util.ClassRankCompat;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MercFrontCoreConfigManagerTest {
    @TempDir
    Path runDir;

    @TempDir
    Path cleanRunDir;

    /**
     * Reloads from an empty directory after every test, so the next test starts from defaults
     * whatever file the last one loaded.
     */
    @AfterEach
    void restoreDefaults() {
        MercFrontCoreConfigManager.load(new MinecraftServer(cleanRunDir));
    }

    @Test
    void missingFileIsWrittenWithDefaults() {
        // With no file present, the loader creates config/mercfrontcore.json under the run
        // directory and keeps the defaults, where maxPartyMembers is 8.
        MercFrontCoreConfigManager.load(new MinecraftServer(runDir));

        assertTrue(Files.exists(runDir.resolve("config/mercfrontcore.json")));
        assertEquals(8, MercFrontCoreConfigManager.get().social.maxPartyMembers);
    }

    @Test
    void malformedFileGivesDefaultsAndIsLeftAsItIs() throws Exception {
        Path file = runDir.resolve("config/mercfrontcore.json");
        Files.createDirectories(file.getParent());
        // The JSON stops mid-object. The 5 it contains must not reach the config, and the file
        // must stay exactly as written rather than being overwritten with defaults.
        Files.writeString(file, "{ \"social\": { \"maxPartyMembers\": 5, ");

        MercFrontCoreConfigManager.load(new MinecraftServer(runDir));

        assertEquals(8, MercFrontCoreConfigManager.get().social.maxPartyMembers);
        assertEquals("{ \"social\": { \"maxPartyMembers\": 5, ", Files.readString(file));
    }

    @Test
    void partlyMissingFileKeepsDefaultsForTheRest() throws Exception {
        Path file = runDir.resolve("config/mercfrontcore.json");
        Files.createDirectories(file.getParent());
        // Only maxClanMembers and the sniper rank are given. Every other field keeps its default,
        // including the sections missing from the file.
        Files.writeString(file, "{ \"social\": { \"maxClanMembers\": 20 }, \"classRanks\": { \"sniper\": \"SERGEANT\" } }");

        MercFrontCoreConfigManager.load(new MinecraftServer(runDir));

        MercFrontCoreConfig config = MercFrontCoreConfigManager.get();
        assertEquals(20, config.social.maxClanMembers);
        assertEquals(8, config.social.maxPartyMembers);
        assertEquals("RECRUIT", config.classRanks.rifleman);
        assertEquals("https://discord.com/api/v10", config.discordBot.discordApiBaseUrl);
        // The loaded sniper rank name is also what ClassRankCompat reports for qs.SNIPER, so
        // loading feeds the rank lookups directly.
        assertSame(PlayerRank.SERGEANT, ClassRankCompat.getRequiredRank(qs.SNIPER));
    }

    @Test
    void snapshotReadsBackWhatItWrote() {
        MercFrontCoreConfig config = new MercFrontCoreConfig();
        config.social.maxClanMembers = 12;
        config.discordBot.verifiedBotRoleId = "123";
        config.experience.classAssistXp = 7;
        config.classRanks.commander = "CAPTAIN";
        AdminConfigSnapshot snapshot = AdminConfigSnapshot.from(config);
        ByteBuf buf = Unpooled.buffer();

        snapshot.write(buf);

        assertEquals(snapshot, AdminConfigSnapshot.read(buf));
        // Zero bytes left over means read consumes exactly what write produced.
        assertEquals(0, buf.readableBytes());
    }
}
