/*
 * After hM.b() returns a name, prepends the player's formatted clan tag from AddonClientData. The
 * UUID comes from a reflective call to getUUID. Any null or blank value leaves the returned name
 * unchanged.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.util.PrefixTextUtil;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.network.chat.MutableComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.boehmod.blockfront.hM")
public abstract class PlayerCloudDataClanTagMixin {

    @Inject(method = "b()Lnet/minecraft/network/chat/MutableComponent;", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
    private void mercfrontcore$prependClanTagToVisibleName(CallbackInfoReturnable<MutableComponent> cir) {
        MutableComponent current = cir.getReturnValue();
        if (current == null) {
            return;
        }

        UUID playerUuid = this.mercfrontcore$getUuid();
        if (playerUuid == null) {
            return;
        }

        AddonClientData data = AddonClientData.getInstance();
        String clanTag = data.getResolvedPlayerClanTag(playerUuid);
        String formattedClanTag = data.getResolvedFormattedPlayerClanTag(playerUuid);
        // Both tag forms must be non-blank, because the plain one drives the duplicate check and
        // the formatted one builds the prefix.
        if (clanTag.isBlank() || formattedClanTag.isBlank()) {
            return;
        }

        String bracketedClanTag = "[" + clanTag + "]";
        // With tag ABC, a name whose text already holds [ABC] is left alone, so the prefix is not
        // added twice.
        if (current.getString().contains(bracketedClanTag)) {
            return;
        }

        cir.setReturnValue(PrefixTextUtil.parseLegacy(formattedClanTag + " ").append(current.copy()));
    }

    private UUID mercfrontcore$getUuid() {
        try {
            // getMethod finds public methods, inherited ones included. Any reflective failure,
            // including an exception thrown by getUUID itself, gives null.
            Method method = this.getClass().getMethod("getUUID");
            Object result = method.invoke(this);
            return result instanceof UUID uuid ? uuid : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
