// Stand-in for Minecraft's AbstractContainerMenu: only the type a container screen is opened for.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
