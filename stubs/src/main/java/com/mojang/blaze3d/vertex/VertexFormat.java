// Stand-in for Minecraft's VertexFormat: a named format and the draw modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { QUADS }
    public final String name;
    public VertexFormat(String name) { this.name = name; }
    public String toString() { return name; }
}
