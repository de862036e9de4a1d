// Stand-in for Minecraft's SimpleTexture: a texture read from a resource; loading fails when the resource is missing.
package net.minecraft.client.renderer.texture;

import java.io.FileNotFoundException;
import java.io.IOException;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation f_118129_;
    public boolean loaded;
    public SimpleTexture(ResourceLocation location) { f_118129_ = location; }
    public void m_6704_(ResourceManager manager) throws IOException {
        if (manager.m_213713_(f_118129_).isEmpty()) throw new FileNotFoundException(f_118129_.toString());
        loaded = true;
    }
}
