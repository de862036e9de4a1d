// Stand-in for Minecraft's RenderType: a named render type with its texture, nothing drawn.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    public final String name;
    public final ResourceLocation texture;
    protected RenderType(String name, ResourceLocation texture) { this.name = name; this.texture = texture; }
    public static RenderType m_110431_(ResourceLocation t) { return new RenderType("armor_cutout_no_cull", t); }
    public static RenderType m_110458_(ResourceLocation t) { return new RenderType("entity_cutout_no_cull", t); }
    public static RenderType m_110463_() { return new RenderType("cutout", null); }
    public static RenderType m_110473_(ResourceLocation t) { return new RenderType("entity_translucent", t); }
    public static RenderType m_234338_(ResourceLocation t) { return new RenderType("entity_translucent_emissive", t); }
    /**
     * Equal when name and texture match, so fresh instances compare equal, as Minecraft's cached
     * ones do.
     */
    public boolean equals(Object o) { return o instanceof RenderType r && r.name.equals(name) && java.util.Objects.equals(r.texture, texture); }
    public int hashCode() { return name.hashCode() * 31 + java.util.Objects.hashCode(texture); }
    public String toString() { return texture == null ? name : name + "(" + texture + ")"; }
}
