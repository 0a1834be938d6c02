/*
 * Entry point that the loader builds with the mod's own event bus. It wires up client setup,
 * payload registration and the game-bus event handlers from the constructor.
 */
package dev.quadelix.mercfrontcore;

import dev.quadelix.mercfrontcore.client.MercFrontCoreClient;
import dev.quadelix.mercfrontcore.event.MercFrontCoreModEvents;
import dev.quadelix.mercfrontcore.server.event.MercFrontCoreServerEvents;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(AddonConstants.MOD_ID)
public final class MercFrontCore {
    /**
     * One logger shared by the mod's classes; BlockFrontUpdateSuppressor, for one, logs through
     * it.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("MercFrontCore");

    public MercFrontCore(IEventBus modBus) {
        // The client bootstrap only runs on a physical client; the payloads and server events
        // are joined on both sides.
        if (FMLEnvironment.dist.isClient()) {
            MercFrontCoreClient.bootstrap(modBus);
        }
        modBus.addListener(MercFrontCoreModEvents::onRegisterPayloadHandlers);
        // Registering the class rather than an instance hooks only its static handler methods to
        // the game bus.
        NeoForge.EVENT_BUS.register(MercFrontCoreServerEvents.class);
    }
}
