/*
 * Makes player name tags show a stored prefix by replacing one component call inside the name-tag
 * render method. The replacement looks up the player's prefix by UUID in the client data singleton
 * and lets PrefixTextUtil.prependRawPrefix combine it with the value of profile.b().
 */
package dev.quadelix.mercfrontcore.mixin.client;

import com.boehmod.blockfront.hJ;

import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.util.PrefixTextUtil;

import net.minecraft.network.chat.MutableComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The target is given as a class name string, so the mixin needs no compile-time reference to the
 * renderer class.
 */
@Mixin(targets = "com.boehmod.blockfront.client.render.nametag.BFPlayerNameTagRenderer")
public abstract class BFPlayerNameTagRendererPrefixMixin {

    /**
     * Each call to method_1715 inside method_1340 is swapped for the handler below. remap = false
     * keeps these names as written, and no require value is set, so the config default decides
     * whether a missing target is an error.
     */
    @Redirect(
            method = "method_1340(Lnet/neoforged/neoforge/client/event/RenderNameTagEvent;Lnet/minecraft/client/Minecraft;Lcom/boehmod/blockfront/client/player/ClientPlayerDataHandler;Lnet/minecraft/client/player/LocalPlayer;Lnet/minecraft/world/entity/player/Player;Lcom/boehmod/blockfront/game/AbstractGame;Lcom/boehmod/blockfront/game/AbstractGameClient;Lcom/boehmod/blockfront/game/GameTeam;)Z",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/boehmod/blockfront/common/player/PlayerCloudData;method_1715()Lnet/minecraft/network/chat/MutableComponent;"
            ),
            remap = false
    )
    private MutableComponent mercfrontcore$prependLuckPermsPrefixToNameTag(hJ profile) {
        // The handler receives the object the original call was made on and uses its UUID for the
        // prefix lookup.
        return PrefixTextUtil.prependRawPrefix(
                AddonClientData.getInstance().getPlayerPrefixWithoutClanTag(profile.getUUID()),
                profile.b()
        );
    }
}
