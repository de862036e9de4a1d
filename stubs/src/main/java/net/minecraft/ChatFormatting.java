// Stand-in for Minecraft's ChatFormatting: the colour codes the mod uses.
package net.minecraft;

public enum ChatFormatting {
    BLUE('9'), GRAY('7'), WHITE('f');
    private final char code;
    ChatFormatting(char code) { this.code = code; }
    public String toString() { return "\u00a7" + code; }
}
