package dev.quadelix.mercfrontcore;

import java.nio.file.Files;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import standin.host.Host;

/** One stand-in host per test JVM: the host's game, client and buses are process-wide, as in the game. */
public final class StandInHostFixture {
    /** The add-on gun of the test add-on mod (TestCosmeticsAddon). */
    public static final ResourceLocation THOMPSON = ResourceLocation.fromNamespaceAndPath("bf", "thompson");
    private static Host host;

    private StandInHostFixture() {
    }

    public static synchronized Host host() throws Exception {
        if (host == null) {
            host = Host.start(Files.createTempDirectory("mercfrontcore-run"), line -> { });
        }
        return host;
    }

    /** The host, with the add-on's gun registered as the game-mode mod would have it. */
    public static synchronized Host hostWithThompson() throws Exception {
        Host host = host();
        if (!BuiltInRegistries.ITEM.containsKey(THOMPSON)) {
            BuiltInRegistries.ITEM.register(THOMPSON, new Item());
        }
        return host;
    }
}
