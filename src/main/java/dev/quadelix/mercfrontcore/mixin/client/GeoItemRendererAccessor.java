/*
 * Accessor for GeckoLib's currentItemStack field, read by GeoItemRendererTextureMixin to pick a
 * texture for the stack being rendered.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import software.bernie.geckolib.renderer.GeoItemRenderer;

@Mixin(GeoItemRenderer.class)
public interface GeoItemRendererAccessor {
    @Accessor("currentItemStack")
    ItemStack mercfrontcore$getCurrentItemStack();
}
