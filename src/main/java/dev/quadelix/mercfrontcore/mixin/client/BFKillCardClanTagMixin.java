/*
 * Redirects the call that produces the displayed name while the kill card is drawn, so a clan tag
 * from AddonClientData can be put in front of it. The original name is fetched by reflection on
 * the profile object. A grey "[tag] " prefix parsed from legacy colour codes is then prepended,
 * unless the name already contains the bracketed tag. The shadowed UUID B is the key for the tag
 * lookup.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.util.PrefixTextUtil;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.NotNull;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "com.boehmod.blockfront.qo")
public abstract class BFKillCardClanTagMixin {
    @Shadow(remap = false)
    @Final
    private UUID B;

    @Redirect(
            method = "a(Lnet/minecraft/client/Minecraft;Lcom/boehmod/blockfront/l;Lcom/boehmod/blockfront/fq;Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;IIF)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/boehmod/blockfront/hM;b()Lnet/minecraft/network/chat/MutableComponent;"
            ),
            remap = false,
            require = 0
    )
    private MutableComponent mercfrontcore$decorateKillCardName(@Coerce Object profileView) {
        // @Coerce lets the receiver be taken as Object, so its original method b has to be called
        // reflectively.
        MutableComponent current = mercfrontcore$invokeOriginalName(profileView);
        String clanTag = AddonClientData.getInstance().getResolvedPlayerClanTag(this.B);
        // A blank tag means there is nothing to add; isBlank is called directly, so the lookup
        // must not return null.
        if (clanTag.isBlank()) {
            return current;
        }

        String expected = "[" + clanTag + "]";
        // Checking the rendered text stops the tag from doubling: with tag "ABC" and name "[ABC]
        // Steve", the name is returned unchanged.
        if (current.getString().contains(expected)) {
            return current;
        }

        // "&7" is the legacy grey code, and the trailing space separates the tag from the name,
        // which is appended as a copy.
        MutableComponent tagged = PrefixTextUtil.parseLegacy("&7" + expected + " ");
        return tagged.append(current.copy());
    }

    /**
     * Calls the public no-arg method b reflectively. If the lookup or the call fails, or the
     * result is not a MutableComponent, an empty component is returned so the caller still has
     * something to prefix.
     */
    @NotNull
    private static MutableComponent mercfrontcore$invokeOriginalName(Object profileView) {
        try {
            Method method = profileView.getClass().getMethod("b");
            Object result = method.invoke(profileView);
            if (result instanceof MutableComponent text) {
                return text;
            }
        } catch (ReflectiveOperationException ignored) {
        }

        return Component.empty();
    }
}
