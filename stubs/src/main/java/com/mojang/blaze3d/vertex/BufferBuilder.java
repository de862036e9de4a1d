// Stand-in for Minecraft's BufferBuilder: counts the vertices it is given, draws nothing.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    public VertexFormat.Mode mode;
    public VertexFormat format;
    public int vertices;
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) { this.mode = mode; this.format = format; vertices = 0; }
    public void m_5752_() { vertices++; }
}
