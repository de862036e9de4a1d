// Stand-in for Minecraft's Window: a fixed-size window, nothing opened.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Fixed here; Minecraft computes these from the window size and GUI scale.
     */
    public int guiScaledWidth = 427, guiScaledHeight = 240;
    public int m_85445_() { return guiScaledWidth; }
    public int m_85446_() { return guiScaledHeight; }
}
