// Stand-in for Minecraft's Inventory: only the type a container screen receives.
package net.minecraft.world.entity.player;

public class Inventory {
}
