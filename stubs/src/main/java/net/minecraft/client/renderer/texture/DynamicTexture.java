// Stand-in for Minecraft's DynamicTexture: a texture made from an image in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.server.packs.resources.ResourceManager;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;
    public DynamicTexture(NativeImage image) { this.pixels = image; }
    public void m_6704_(ResourceManager manager) {}
    public void close() { pixels.close(); super.close(); }
}
