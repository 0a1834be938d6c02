/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.world.phys;

public record Vec3(double x, double y, double z) {
}
