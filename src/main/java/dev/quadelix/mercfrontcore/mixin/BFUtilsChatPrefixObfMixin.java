/*
 * Adds a player's LuckPerms prefix in front of the chat component returned by the static method a
 * in com.boehmod.blockfront.mQ, which takes a ServerPlayer, UUID, player name and message. The
 * hook reads the result at return and leaves it alone when the prefix is null or blank or the
 * result is null. Otherwise it returns the parsed prefix followed by a copy of the result.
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

@Mixin(targets = "com.boehmod.blockfront.mQ")
public abstract class BFUtilsChatPrefixObfMixin {
    /**
     * require = 0 means a missing target method only skips this hook, and remap = false keeps the
     * names in the descriptor unchanged.
     */
    @Inject(
            method = "a(Lcom/boehmod/blockfront/common/player/c;Lcom/boehmod/blockfront/mG;Lnet/minecraft/server/level/ServerPlayer;Ljava/util/UUID;Ljava/lang/String;Lnet/minecraft/network/chat/Component;Lcom/boehmod/blockfront/common/player/b;)Lnet/minecraft/network/chat/Component;",
            at = @At("RETURN"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private static void mercfrontcore$prependLuckPermsPrefixToNativeMatchChatObf(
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

        // Copying the result before appending leaves the component the target returned untouched.
        cir.setReturnValue(PrefixTextUtil.parseLegacy(rawPrefix).append(current.copy()));
    }
}
