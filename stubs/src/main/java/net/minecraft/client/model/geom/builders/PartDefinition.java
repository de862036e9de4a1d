// Stand-in for Minecraft's PartDefinition: a named tree of part offsets that bakes into ModelParts.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;

public class PartDefinition {
    private final float x, y, z;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();
    public PartDefinition(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
    public PartDefinition child(String name, float x, float y, float z) { PartDefinition p = new PartDefinition(x, y, z); children.put(name, p); return p; }
    /**
     * Copies only offsets, with no cubes, rotations or texture size, unlike Minecraft's bake.
     */
    public ModelPart bake() {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((n, c) -> baked.put(n, c.bake()));
        ModelPart part = new ModelPart(baked);
        part.f_104200_ = x; part.f_104201_ = y; part.f_104202_ = z;
        return part;
    }
}
