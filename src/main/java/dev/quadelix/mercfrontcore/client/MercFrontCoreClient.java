/*
 * Hooks client setup onto the mod event bus; once setup fires, it queues work that registers the
 * baked entity block compat from EmbeddiumCompat and then passes the checker from a BlockFront
 * manager to BlockFrontUpdateSuppressor.
 */
package dev.quadelix.mercfrontcore.client;

import com.boehmod.blockfront.c;
import com.boehmod.blockfront.it_2;
import com.boehmod.blockfront.l;

import dev.quadelix.mercfrontcore.client.compat.EmbeddiumCompat;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

public final class MercFrontCoreClient {
    private MercFrontCoreClient() {
    }

    public static void bootstrap(IEventBus modBus) {
        modBus.addListener(MercFrontCoreClient::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            EmbeddiumCompat.registerBakedEntityBlockCompat();
            // Any Throwable from the lookup is swallowed so client setup still finishes; a null
            // manager just skips suppression.
            try {
                l manager = c.a();
                if (manager != null) {
                    it_2 checker = manager.a();
                    BlockFrontUpdateSuppressor.suppress(checker);
                }
            } catch (Throwable ignored) {
            }
        });
    }
}
