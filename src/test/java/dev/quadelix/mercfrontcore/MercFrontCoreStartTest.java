package dev.quadelix.mercfrontcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.boehmod.blockfront.l;

import dev.quadelix.mercfrontcore.entity.ReplayAimTrackedPlayer;

import java.lang.reflect.Field;

import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

import standin.host.Host;

class MercFrontCoreStartTest {
    @Test
    void hostConstructsTheModAndRunsItsClientSetup() throws Exception {
        Host host = StandInHostFixture.host();

        assertInstanceOf(MercFrontCore.class, host.fml().mods().get(0));
        assertTrue(ModList.get().isLoaded(AddonConstants.MOD_ID));
        // The client bootstrap's setup listener queued its work and the work ran.
        assertEquals(1, host.fml().clientSetupWork());
        Field flag = l.b().a().getClass().getDeclaredField("updateAvailable");
        flag.setAccessible(true);
        assertFalse(flag.getBoolean(l.b().a()));
        // The common mixins of the config are applied to the host's classes.
        assertInstanceOf(ReplayAimTrackedPlayer.class, host.localPlayer());
    }
}
