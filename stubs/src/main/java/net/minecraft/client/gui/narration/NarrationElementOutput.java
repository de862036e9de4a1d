// Stand-in for Minecraft's NarrationElementOutput: a type only, nothing narrated.
package net.minecraft.client.gui.narration;

/**
 * Empty here, unlike Minecraft's, which accepts narration entries.
 */
public interface NarrationElementOutput {
}
