// Stand-in for Minecraft's RenderTarget: size, clear colour and bound/destroyed flags, no GPU buffers.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    public int width, height;
    public final boolean useDepth;
    public final float[] clearChannels = new float[4];
    public boolean destroyed;
    public static RenderTarget bound;
    protected RenderTarget(boolean useDepth) { this.useDepth = useDepth; }
    public void m_83930_() { destroyed = true; }
    public void m_83931_(float r, float g, float b, float a) { clearChannels[0] = r; clearChannels[1] = g; clearChannels[2] = b; clearChannels[3] = a; }
    public void m_83947_(boolean setViewport) { bound = this; }
    /**
     * Empty body: nothing happens here, while Minecraft's RenderTarget works on real GPU
     * framebuffers.
     */
    public void m_83954_(boolean onOsx) {}
}
