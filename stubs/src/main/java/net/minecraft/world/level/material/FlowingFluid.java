// Stand-in for Minecraft's FlowingFluid: a fluid that flows (water); nothing flows here.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
}
