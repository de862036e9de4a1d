// Stand-in for Minecraft's AbstractTexture: a loadable, closable texture with no GPU image.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture implements AutoCloseable {
    public boolean closed;
    public abstract void m_6704_(ResourceManager manager) throws IOException;
    /**
     * Only sets a flag; Minecraft also frees the texture's GPU id.
     */
    public void close() { closed = true; }
}
