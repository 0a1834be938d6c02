/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;

/** Poses a player's model for the weapon held: both arms raised while the player aims. */
public class rG {
    /** Whether the local player is aiming. */
    public static boolean gW;

    /** Poses the model: the local player's aim is gW, another player's is the player's data. */
    public void a(Minecraft minecraft, boolean localPlayer, PlayerModel<?> model, fo playerData, AbstractClientPlayer player,
            float animationTick, float partialTick) {
        boolean aiming = localPlayer ? gW : playerData.as();
        HumanoidModel.ArmPose pose = aiming ? HumanoidModel.ArmPose.BOW_AND_ARROW : HumanoidModel.ArmPose.EMPTY;
        model.rightArmPose = pose;
        model.leftArmPose = pose;
    }
}
