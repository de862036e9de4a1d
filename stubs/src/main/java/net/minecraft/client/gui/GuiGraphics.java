// Stand-in for Minecraft's GuiGraphics: a PoseStack and a list of what it was asked to draw.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    public final List<String> drawn = new ArrayList<>();
    public PoseStack m_280168_() { return pose; }
    /**
     * These calls only add a line to drawn, unlike Minecraft's GuiGraphics, which renders.
     */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) { drawn.add("blit " + texture + " " + x + "," + y + " " + width + "x" + height); }
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { drawn.add("text " + text); return x + font.m_92895_(text); }
    public void m_280509_(int x1, int y1, int x2, int y2, int color) { drawn.add("fill " + x1 + "," + y1 + "," + x2 + "," + y2 + " #" + Integer.toHexString(color)); }
}
