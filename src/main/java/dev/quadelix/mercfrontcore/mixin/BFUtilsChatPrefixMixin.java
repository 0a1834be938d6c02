/*
 * Adds a player's LuckPerms prefix in front of the chat line that
 * BFUtils.getFormattedPlayerMessage builds, by rewriting the method's return value after it
 * finishes. When the prefix is null or blank, or the method returned null, the message is left
 * exactly as built.
 */
package dev.quadelix.mercfrontcore.mixin;

import dev.quadelix.mercfrontcore.server.LuckPermsPrefixCompat;
import dev.quadelix.mercfrontcore.util.PrefixTextUtil;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.boehmod.blockfront.util.BFUtils")
public abstract class BFUtilsChatPrefixMixin {
    @Inject(
            method = "getFormattedPlayerMessage(Lcom/boehmod/blockfront/common/player/PlayerDataHandler;Lcom/boehmod/blockfront/game/AbstractGame;Lnet/minecraft/server/level/ServerPlayer;Ljava/util/UUID;Ljava/lang/String;Lnet/minecraft/network/chat/Component;Lcom/boehmod/blockfront/common/player/BFAbstractPlayerData;)Lnet/minecraft/network/chat/Component;",
            at = @At("RETURN"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private static void mercfrontcore$prependLuckPermsPrefixToNativeMatchChat(
            @Coerce Object dataHandler,
            @Coerce Object game,
            ServerPlayer player,
            UUID uuid,
            String playerName,
            Component message,
            @Coerce Object playerData,
            CallbackInfoReturnable<Component> cir
    ) {
        String rawPrefix = LuckPermsPrefixCompat.getPrefix(player);
        if (rawPrefix == null || rawPrefix.isBlank()) {
            return;
        }

        Component current = cir.getReturnValue();
        if (current == null) {
            return;
        }

        // The prefix is parsed from legacy formatting codes and a copy of the message is appended
        // to it, so the prefix comes first and the component the target returned is not attached
        // as a child.
        cir.setReturnValue(PrefixTextUtil.parseLegacy(rawPrefix).append(current.copy()));
    }
}
