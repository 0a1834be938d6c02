/*
 * Handles client-bound packets by deferring their work to the client main thread with
 * Minecraft.execute. register only binds the admin config packet to its handler. Trade state
 * packets update the stored trade state and then open, refresh or close TradeScreen.
 */
package dev.quadelix.mercfrontcore.client.net;

import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.client.screen.AdminConfigScreen;
import dev.quadelix.mercfrontcore.client.screen.TradeScreen;
import dev.quadelix.mercfrontcore.net.packet.OpenAdminConfigScreenPacket;
import dev.quadelix.mercfrontcore.net.packet.TradeStatePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class MercFrontCoreClientPayloadRegistrar {

    private MercFrontCoreClientPayloadRegistrar() {}

    public static void register(PayloadRegistrar registrar) {
        registrar.playToClient(
                OpenAdminConfigScreenPacket.ID,
                OpenAdminConfigScreenPacket.PACKET_CODEC,
                MercFrontCoreClientPayloadRegistrar::handleAdminConfigScreen
        );
    }

    private static void handleAdminConfigScreen(OpenAdminConfigScreenPacket packet, IPayloadContext context) {
        Minecraft minecraft = Minecraft.getInstance();
        // The screen open at handling time becomes the parent of the admin config screen.
        minecraft.execute(() -> minecraft.setScreen(new AdminConfigScreen(minecraft.screen, packet.snapshot())));
    }

    public static void handleTradeStatePacket(TradeStatePacket packet, IPayloadContext context) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.execute(() -> {
            // A closed trade stores null, so no stale state is left behind.
            AddonClientData.getInstance().setTradeState(packet.open() ? packet.state() : null);

            if (!packet.open()) {
                // The screen changes only if a TradeScreen is showing, and then returns to its
                // parent.
                if (minecraft.screen instanceof TradeScreen tradeScreen) {
                    minecraft.setScreen(tradeScreen.getParentScreen());
                }

                // A blank message, or no player, shows nothing.
                if (!packet.message().isBlank() && minecraft.player != null) {
                    minecraft.player.displayClientMessage(Component.literal(packet.message()), false);
                }
                return;
            }

            // An open trade refreshes a TradeScreen that is already showing. Otherwise a new one
            // opens over the current screen.
            if (minecraft.screen instanceof TradeScreen tradeScreen) {
                tradeScreen.onTradeUpdated();
            } else {
                minecraft.setScreen(new TradeScreen(minecraft.screen));
            }
        });
    }
}
