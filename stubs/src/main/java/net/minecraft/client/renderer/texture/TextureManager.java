// Stand-in for Minecraft's TextureManager: textures by location (field byPath, as the mod reflects it).
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final ResourceManager resourceManager;
    public TextureManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }
    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        // On a failed load Minecraft registers the missing-texture placeholder; this stub keeps
        // the unloaded texture.
        try { texture.m_6704_(resourceManager); } catch (IOException missing) {}
        AbstractTexture old = byPath.put(location, texture);
        if (old != null && old != texture) old.close();
    }
    public void m_118513_(ResourceLocation location) { AbstractTexture t = byPath.remove(location); if (t != null) t.close(); }
}
