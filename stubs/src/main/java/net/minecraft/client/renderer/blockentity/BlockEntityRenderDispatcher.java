// Stand-in for Minecraft's BlockEntityRenderDispatcher: a type only, no block entity is rendered.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
