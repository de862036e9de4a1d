// Stand-in for Minecraft's Lighting: light setup calls that do nothing.
package com.mojang.blaze3d.platform;

import org.joml.Matrix4f;

public class Lighting {
    public static void m_252756_(Matrix4f matrix) {}
}
