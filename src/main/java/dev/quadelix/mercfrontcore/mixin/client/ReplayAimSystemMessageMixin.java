/*
 * Intercepts client system messages. Text that decodes as a replay aim marker updates that
 * player's aim state and is kept out of chat, while other messages pass through.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.util.ReplayAimMessageCodec;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.client.multiplayer.chat.ChatListener")
public abstract class ReplayAimSystemMessageMixin {

    @Inject(method = "handleSystemMessage(Lnet/minecraft/network/chat/Component;Z)V", at = @At("HEAD"), cancellable = true)
    private void mercfrontcore$consumeReplayAimMarker(Component message, boolean overlay, CallbackInfo ci) {
        ReplayAimMessageCodec.Decoded decoded = ReplayAimMessageCodec.decode(message.getString());
        // A null decode means an ordinary message, which the original handling shows as usual.
        if (decoded == null) {
            return;
        }

        AddonClientData.getInstance().setReplayAimState(decoded.playerUuid(), decoded.aiming());
        // The overlay flag is never read, so markers are consumed either way.
        ci.cancel();
    }
}
