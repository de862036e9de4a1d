// Stand-in for Minecraft's ShaderInstance: a shader type with no program behind it.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
