// Stand-in for Minecraft's VertexSorting: named sorting modes, nothing sorted.
package com.mojang.blaze3d.vertex;

public class VertexSorting {
    public static final VertexSorting f_276633_ = new VertexSorting();
}
