// Stand-in for Minecraft's ModelPart: pose fields, visibility and named children; rendering draws nothing.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {
    public float f_104200_, f_104201_, f_104202_;
    public float f_104203_, f_104204_, f_104205_;
    public boolean f_104207_ = true;
    private final Map<String, ModelPart> children;
    public ModelPart(Map<String, ModelPart> children) { this.children = children; }
    public ModelPart m_171324_(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }
    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104205_ != 0) pose.m_252781_(Axis.f_252403_.rotation(f_104205_));
        if (f_104204_ != 0) pose.m_252781_(Axis.f_252436_.rotation(f_104204_));
        if (f_104203_ != 0) pose.m_252781_(Axis.f_252529_.rotation(f_104203_));
    }
    /**
     * Draws nothing and does not recurse into children, unlike Minecraft, which renders visible
     * parts' cubes.
     */
    public void m_104306_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {}
}
