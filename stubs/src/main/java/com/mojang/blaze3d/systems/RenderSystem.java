// Stand-in for Minecraft's RenderSystem: render state kept in plain static fields, nothing drawn.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public class RenderSystem {
    public static boolean blend, depthTest = true, depthMask = true;
    public static Supplier<ShaderInstance> shader;
    public static final ResourceLocation[] shaderTextures = new ResourceLocation[12];
    public static final float[] shaderColor = {1, 1, 1, 1};
    public static Matrix4f projectionMatrix = new Matrix4f(), savedProjectionMatrix = new Matrix4f();
    private static final PoseStack modelViewStack = new PoseStack();
    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    /**
     * Empty here; Minecraft's version sets the standard alpha blend function.
     */
    public static void defaultBlendFunc() {}
    public static void enableDepthTest() { depthTest = true; }
    public static void disableDepthTest() { depthTest = false; }
    public static void depthMask(boolean mask) { depthMask = mask; }
    public static void setShader(Supplier<ShaderInstance> s) { shader = s; }
    public static void setShaderTexture(int unit, ResourceLocation texture) { shaderTextures[unit] = texture; }
    public static void setShaderColor(float r, float g, float b, float a) { shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a; }
    public static void backupProjectionMatrix() { savedProjectionMatrix = projectionMatrix; }
    public static void setProjectionMatrix(Matrix4f m, VertexSorting sorting) { projectionMatrix = new Matrix4f(m); }
    public static void restoreProjectionMatrix() { projectionMatrix = savedProjectionMatrix; }
    public static PoseStack getModelViewStack() { return modelViewStack; }
    /**
     * Empty here; Minecraft's version uploads the model-view matrix to the shaders.
     */
    public static void applyModelViewMatrix() {}
}
