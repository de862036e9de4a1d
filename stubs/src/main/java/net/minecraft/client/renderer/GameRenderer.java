// Stand-in for Minecraft's GameRenderer: the main camera and the hand renderer; nothing drawn.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance();
    private final Camera mainCamera = new Camera();
    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    public Camera m_109153_() { return mainCamera; }
    public static ShaderInstance m_172820_() { return POSITION_TEX_COLOR; }
}
