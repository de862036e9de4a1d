// Stand-in for Minecraft's HumanoidModel: head, hat, body, arms and legs as ModelParts; nothing drawn.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_;
    public HumanoidModel(ModelPart root) {
        f_102808_ = root.m_171324_("head");
        f_102809_ = root.m_171324_("hat");
        f_102810_ = root.m_171324_("body");
        f_102811_ = root.m_171324_("right_arm");
        f_102812_ = root.m_171324_("left_arm");
        f_102813_ = root.m_171324_("right_leg");
        f_102814_ = root.m_171324_("left_leg");
    }
    /**
     * Ignores the deformation and builds no cubes, only pivot offsets, unlike Minecraft's mesh.
     */
    public static MeshDefinition m_170681_(CubeDeformation deformation, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.root;
        root.child("head", 0, yOffset, 0);
        root.child("hat", 0, yOffset, 0);
        root.child("body", 0, yOffset, 0);
        root.child("right_arm", -5, 2 + yOffset, 0);
        root.child("left_arm", 5, 2 + yOffset, 0);
        root.child("right_leg", -1.9F, 12 + yOffset, 0);
        root.child("left_leg", 1.9F, 12 + yOffset, 0);
        return mesh;
    }
    /**
     * Poses only the head, unlike Minecraft, which also swings arms and legs.
     */
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180F);
    }
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {}
}
