/*
 * Client-facing helpers for kill card frames. Owned and selected frames are read from the shared
 * AddonClientData singleton, a selection is sent to the server as a packet, and frame details are
 * looked up in FrontCoreCosmeticRegistry and flattened into a plain view record.
 */
package dev.quadelix.mercfrontcore.client.api;

import dev.quadelix.mercfrontcore.addon.FrontCoreCosmeticProvider;
import dev.quadelix.mercfrontcore.addon.FrontCoreCosmeticRegistry;
import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.net.packet.SelectPlayerKillCardFramePacket;

import java.util.List;

import net.neoforged.neoforge.network.PacketDistributor;

public final class FrontCoreCosmeticsClientApi {
    private FrontCoreCosmeticsClientApi() {
    }

    public static List<String> getOwnedKillCardFrames() {
        return AddonClientData.getInstance().getOwnedKillCardFrames().ownedFrames();
    }

    public static String getSelectedKillCardFrame() {
        return AddonClientData.getInstance().getOwnedKillCardFrames().selectedFrame();
    }

    /**
     * Null or blank ids return without sending. Nothing is changed locally, so the selected frame
     * reported above changes only when AddonClientData is updated.
     */
    public static void selectKillCardFrame(String frameId) {
        if (frameId == null || frameId.isBlank()) {
            return;
        }

        PacketDistributor.sendToServer(new SelectPlayerKillCardFramePacket(frameId));
    }

    /**
     * Returns null for an unknown frame or one without a texture. Otherwise the texture becomes
     * its string id, and rarity and display name come from separate registry lookups by the same
     * id.
     */
    public static KillCardFrameView getKillCardFrame(String frameId) {
        FrontCoreCosmeticProvider.KillCardFrameEntry frame = FrontCoreCosmeticRegistry.getKillCardFrame(frameId);
        if (frame == null || frame.texture() == null) {
            return null;
        }

        return new KillCardFrameView(
            frame.texture().toString(),
            frame.width(),
            frame.height(),
            FrontCoreCosmeticRegistry.getKillCardFrameRarity(frameId),
            FrontCoreCosmeticRegistry.getKillCardFrameDisplayName(frameId)
        );
    }

    public static String getKillCardFrameDisplayName(String frameId) {
        return FrontCoreCosmeticRegistry.getKillCardFrameDisplayName(frameId);
    }

    public record KillCardFrameView(String textureId, int width, int height, String rarity, String displayName) {
    }
}
