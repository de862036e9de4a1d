// Stand-in for Minecraft's LevelRenderer: renderChunkLayer (a mixin target, official name), which draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Matrix4f;

public class LevelRenderer {
    public void renderChunkLayer(RenderType type, PoseStack pose, double camX, double camY, double camZ, Matrix4f projection) {}
}
