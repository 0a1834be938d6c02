/*
 * Extends the display name of BlockFront weapon items with a skin label after getName returns. A
 * custom name stored on the stack wins and is appended as " | name", tinted by the rarity of the
 * stack's active skin when that skin has one. Otherwise, and only when re.b gives zero or less for
 * the stack, the applied custom skin name is appended the same way. Blank skin names and "default"
 * are skipped.
 */
package dev.quadelix.mercfrontcore.mixin;

import com.boehmod.blockfront.re;

import dev.quadelix.mercfrontcore.data.PlayerGunSkinStore;
import dev.quadelix.mercfrontcore.setup.CustomGunSkinIndex;
import dev.quadelix.mercfrontcore.setup.GunSkinIndex;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(re.class)
public abstract class BFWeaponItemCustomNameMixin {
    @Inject(
        method = "getName(Lnet/minecraft/world/item/ItemStack;)Lnet/minecraft/network/chat/Component;",
        at = @At("RETURN"),
        cancellable = true,
        require = 0
    )
    private void mercfrontcore$appendCustomSkinName(ItemStack stack, CallbackInfoReturnable<Component> cir) {
        if (stack == null || stack.isEmpty()) {
            return;
        }

        Item item = stack.getItem();

        // --- Applied custom name (highest priority - always wins if set) ---
        String appliedCustomName = PlayerGunSkinStore.getAppliedCustomName(stack);

        // --- BF rarity for the active skin ---
        Optional<String> activeSkin   = GunSkinIndex.getSkinName(stack);
        Optional<String> activeRarity = activeSkin.flatMap(s -> GunSkinIndex.getSkinRarity(item, s));

        // The copy leaves the component the target returned unmodified. withStyle on the copy sets
        // the root colour, which the appended text inherits unless it carries its own.
        if (!appliedCustomName.isBlank()) {
            // Custom name always takes priority - still append with BF rarity colour if known.
            MutableComponent name = cir.getReturnValue().copy();
            name.append(Component.literal(" | " + appliedCustomName));
            activeRarity.map(BFWeaponItemCustomNameMixin::rarityColor)
                .ifPresent(color -> name.withStyle(s -> s.withColor(color)));
            cir.setReturnValue(name);
            return;
        }

        // Leave the name untouched when re.b reports a positive value for this stack.
        if (re.b(stack) > 0.0F) {
            return;
        }

        // This point is reached only when there is no custom name and re.b gives zero or less.
        Optional<String> customSkin = CustomGunSkinIndex.getAppliedCustomSkinName(stack);
        if (customSkin.isEmpty()) {
            return;
        }

        String skin = customSkin.get();
        // "default" is matched without regard to case, so "Default" also leaves the name as it is.
        if (skin.isBlank() || "default".equalsIgnoreCase(skin)) {
            return;
        }

        MutableComponent name = cir.getReturnValue().copy();
        name.append(Component.literal(" | " + skin));

        // Colour by the skin's rarity, if it has one
        GunSkinIndex.getSkinRarity(item, skin)
            .map(BFWeaponItemCustomNameMixin::rarityColor)
            .ifPresent(color -> name.withStyle(s -> s.withColor(color)));

        cir.setReturnValue(name);
    }

    /**
     * Rarity tier → ARGB text colour.
     */
    private static int rarityColor(String rarity) {
        // Upper-casing with Locale.ROOT makes the match independent of the server locale, so
        // "gold" and "Gold" map like "GOLD". Any unlisted tier gets the default colour.
        return switch (rarity.toUpperCase(Locale.ROOT)) {
            case "IRON" -> -12806926;
            case "GOLD" -> -2593587;
            case "LAPIS" -> -10530356;
            case "DIAMOND" -> -1555112;
            case "OBSIDIAN" -> -15304;
            default -> -8738100;
        };
    }
}
