/*
 * Makes every Entity.isAlive() call inside the targeted static method a report true, leaving the
 * rest of that method as it was.
 */
package dev.quadelix.mercfrontcore.mixin;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "com.boehmod.blockfront.rS")
public abstract class BFBulletHitValidationMixin {
    /**
     * The entity argument is ignored. With require = 0, the mod still loads if no matching call is
     * found.
     */
    @Redirect(
        method = "a(Lcom/boehmod/blockfront/ip;Lcom/boehmod/blockfront/common/player/c;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;Lcom/boehmod/blockfront/rE;Lnet/minecraft/world/item/ItemStack;)Z",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;isAlive()Z"),
        remap = false,
        require = 0
    )
    private static boolean mercfrontcore$allowStaleBulletHitTarget(Entity entity) {
        // Skip the liveness check so hits on targets that are no longer alive still pass validation.
        return true;
    }
}
