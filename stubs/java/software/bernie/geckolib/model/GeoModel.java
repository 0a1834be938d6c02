/* Stand-in for GeckoLib (stubs/, not part of the mod): only the members the mod calls. */
package software.bernie.geckolib.model;

import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.dataticket.DataTicket;

public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract ResourceLocation getTextureResource(T animatable);

    public void addAdditionalStateData(T animatable, long instanceId, BiConsumer<DataTicket<T>, T> dataConsumer) {
    }

    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState, float partialTick) {
    }
}
