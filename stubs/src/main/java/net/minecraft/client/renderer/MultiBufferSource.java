// Stand-in for Minecraft's MultiBufferSource: buffers per render type; BufferSource records the types asked for.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);
    class BufferSource implements MultiBufferSource {
        public final List<RenderType> requested = new ArrayList<>();
        public int batchesEnded;
        public VertexConsumer m_6299_(RenderType type) { requested.add(type); return new BufferBuilder(); }
        public void m_109911_() { batchesEnded++; }
    }
}
