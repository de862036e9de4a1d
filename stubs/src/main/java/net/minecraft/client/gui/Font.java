// Stand-in for Minecraft's Font: text width at 6 pixels a character; draws nothing.
package net.minecraft.client.gui;

public class Font {
    /**
     * Six pixels per character here; Minecraft adds up each glyph's own width.
     */
    public int m_92895_(String text) { return text.length() * 6; }
}
