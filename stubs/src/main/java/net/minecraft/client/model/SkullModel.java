// Stand-in for Minecraft's SkullModel: one head part posed from yaw and pitch; nothing drawn.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

public class SkullModel extends SkullModelBase {
    protected final ModelPart head;
    public SkullModel(ModelPart root) { head = root.m_171324_("head"); }
    /**
     * Gives the head no cube, unlike Minecraft's layer, which adds the skull box.
     */
    public static LayerDefinition createMobHeadLayer() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.root.child("head", 0, 0, 0);
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }
    public void m_6251_(float animationPos, float yRot, float xRot) {
        head.f_104204_ = yRot * ((float) Math.PI / 180F);
        head.f_104203_ = xRot * ((float) Math.PI / 180F);
    }
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {}
}
