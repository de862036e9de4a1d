// Stand-in for Minecraft's Resource: a file in a resource pack, opened as a stream.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    private final IoSupplier opener;

    public Resource(IoSupplier opener) { this.opener = opener; }

    public InputStream m_215507_() throws IOException { return opener.get(); }

    public interface IoSupplier {
        InputStream get() throws IOException;
    }
}
