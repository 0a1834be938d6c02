/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
