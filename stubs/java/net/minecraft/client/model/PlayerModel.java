/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

/** The player's body model. */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
}
