/*
 * Puts a gray clan tag from ClanStore in front of the clan prefix returned by
 * ClanUtils.getClanPrefix. Nothing changes for a null profile, for a player without a tag, or for
 * a result that already contains the tag. A null or blank result is replaced by the tag alone.
 */
package dev.quadelix.mercfrontcore.mixin;

import com.boehmod.blockfront.hM;

import dev.quadelix.mercfrontcore.data.ClanStore;
import dev.quadelix.mercfrontcore.util.PrefixTextUtil;

import net.minecraft.network.chat.MutableComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.boehmod.blockfront.util.ClanUtils")
public abstract class ClanUtilsPrefixMixin {
    @Inject(
            method = "getClanPrefix(Lcom/boehmod/blockfront/common/player/PlayerCloudData;)Lnet/minecraft/network/chat/MutableComponent;",
            at = @At("RETURN"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private static void mercfrontcore$prependFrontCoreClanPrefix(hM profile, CallbackInfoReturnable<MutableComponent> cir) {
        if (profile == null) {
            return;
        }

        // The tag is looked up by the profile's UUID. A null or blank tag means no clan, so the
        // original result stands.
        String clanTag = ClanStore.getInstance().getClanTag(profile.getUUID());
        if (clanTag == null || clanTag.isBlank()) {
            return;
        }

        MutableComponent current = cir.getReturnValue();
        String expected = clanTag + " ";
        // Skips when the returned text already shows the tag plus a space, so the tag is not
        // shown twice.
        if (current != null && current.getString().contains(PrefixTextUtil.parseLegacy(expected).getString())) {
            return;
        }

        // For clan ABC this parses "&7&7[ABC&7] " into gray text "[ABC] ".
        MutableComponent frontCorePrefix = PrefixTextUtil.parseLegacy("&7" + expected);
        // A blank result is dropped rather than appended, so the prefix is just the tag and its
        // trailing space.
        if (current == null || current.getString().isBlank()) {
            cir.setReturnValue(frontCorePrefix);
            return;
        }

        // Appending a copy keeps the returned component from becoming a child of the new prefix.
        cir.setReturnValue(frontCorePrefix.append(current.copy()));
    }
}
