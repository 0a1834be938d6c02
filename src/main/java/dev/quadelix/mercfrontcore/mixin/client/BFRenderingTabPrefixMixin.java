/*
 * Gives tab-list rows the same prefix handling as the name tags. It redirects the component call
 * inside renderTabListEntry to a handler that passes the stored prefix for the row's UUID and the
 * value of profile.b() to PrefixTextUtil.prependRawPrefix.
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
 * Applied by class name string, like the name-tag mixin, so this class never refers to the
 * rendering class at compile time.
 */
@Mixin(targets = "com.boehmod.blockfront.client.render.BFRendering")
public abstract class BFRenderingTabPrefixMixin {

    /**
     * require = 0 lets Mixin apply this class even if it finds no matching call, so a change to
     * this descriptor silently leaves the tab list without prefixes instead of failing. The
     * handler is static because a redirect inside a static target method must be static.
     */
    @Redirect(
            method = "renderTabListEntry(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/Minecraft;Lcom/boehmod/blockfront/client/BFClientManager;Lcom/boehmod/blockfront/client/player/ClientPlayerDataHandler;Lcom/boehmod/blockfront/common/player/PlayerCloudData;Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Lcom/boehmod/blockfront/game/AbstractGame;Lcom/boehmod/blockfront/game/AbstractGameClient;Ljava/util/UUID;Lnet/minecraft/network/chat/Style;Ljava/util/Collection;FFFFI)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/boehmod/blockfront/common/player/PlayerCloudData;method_1715()Lnet/minecraft/network/chat/MutableComponent;"
            ),
            remap = false,
            require = 0
    )
    private static MutableComponent mercfrontcore$prependLuckPermsPrefixToTab(hJ profile) {
        // The prefix getter omits the clan tag, so that tag does not show up twice when the prefix
        // is joined to profile.b().
        return PrefixTextUtil.prependRawPrefix(
                AddonClientData.getInstance().getPlayerPrefixWithoutClanTag(profile.getUUID()),
                profile.b()
        );
    }
}
