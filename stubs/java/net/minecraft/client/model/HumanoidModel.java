/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

/** A humanoid body model: how each arm is posed. */
public class HumanoidModel<T extends LivingEntity> {
    public ArmPose leftArmPose = ArmPose.EMPTY;
    public ArmPose rightArmPose = ArmPose.EMPTY;

    public enum ArmPose {
        EMPTY,
        BOW_AND_ARROW
    }
}
