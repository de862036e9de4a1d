// Stand-in for Minecraft's DefaultVertexFormat: the vertex formats the mod names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85819_ = new VertexFormat("POSITION_TEX_COLOR");
}
