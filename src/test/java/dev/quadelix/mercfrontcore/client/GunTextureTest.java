/*
 * Checks which texture a GeckoLib item renderer asks for by rendering through a buffer source that
 * records each requested RenderType and hands back a null consumer. A patterned thompson must use
 * the texture from PatternCompositeTextureCache, and a skinned one the add-on's skin texture. Any
 * other item must use the model's own texture.
 */
package dev.quadelix.mercfrontcore.client;

import static dev.quadelix.mercfrontcore.StandInHostFixture.THOMPSON;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.boehmod.blockfront.tQ;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.quadelix.mercfrontcore.StandInHostFixture;
import dev.quadelix.mercfrontcore.client.render.PatternCompositeTextureCache;
import dev.quadelix.mercfrontcore.setup.CustomGunSkinIndex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/** Guns drawn by their GeckoLib item renderer (the test add-on gives bf:thompson the skin "jungle" and the pattern "stripes"). */
class GunTextureTest {
    /**
     * The model's own texture, which the plain Gun item must fall back to.
     */
    private static final ResourceLocation OWN_TEXTURE = ResourceLocation.fromNamespaceAndPath("bf", "textures/item/gun.png");

    private static final class Gun extends Item implements GeoAnimatable {
        @Override
        public double getTick(Object object) {
            return 0.0;
        }
    }

    /**
     * Returns the string form of the first requested RenderType, which for this type reads
     * entity_cutout_no_cull[texture]; later requests are ignored.
     */
    private static String rendered(ItemStack stack) {
        GeoItemRenderer<Gun> renderer = new GeoItemRenderer<>(new GeoModel<>() {
            @Override
            public ResourceLocation getTextureResource(Gun animatable) {
                return OWN_TEXTURE;
            }
        });
        List<RenderType> requested = new ArrayList<>();
        renderer.renderByItem(stack, new PoseStack(), type -> {
            requested.add(type);
            // Returning null is enough here because only the requested types are kept.
            return (VertexConsumer) null;
        }, 0xF000F0);
        return requested.get(0).toString();
    }

    @Test
    void aPatternedGunShowsTheCompositeASkinnedOneItsSkinAndOthersTheirOwnTexture() throws Exception {
        StandInHostFixture.hostWithThompson();
        Item thompson = BuiltInRegistries.ITEM.get(THOMPSON);

        ItemStack patterned = new ItemStack(thompson);
        patterned.set(tQ.Q, true);
        patterned.set(tQ.T, "stripes");
        // The cache is queried with a copy of the stack, so the renderer must reach the same
        // texture id from an equal stack, not from the same instance.
        ResourceLocation composite = PatternCompositeTextureCache.getTexture(patterned.copy()).orElseThrow();
        assertEquals("entity_cutout_no_cull[" + composite + "]", rendered(patterned));

        ItemStack skinned = new ItemStack(thompson);
        // The test add-on maps the skin "jungle" on this gun to
        // testcosmetics:textures/item/thompson_jungle.png.
        CustomGunSkinIndex.applyCustomSkin(skinned, thompson, "jungle");
        assertEquals("entity_cutout_no_cull[testcosmetics:textures/item/thompson_jungle.png]", rendered(skinned));

        // A new Gun item has neither pattern nor skin, so the model's own texture is used.
        assertEquals("entity_cutout_no_cull[" + OWN_TEXTURE + "]", rendered(new ItemStack(new Gun())));
    }
}
