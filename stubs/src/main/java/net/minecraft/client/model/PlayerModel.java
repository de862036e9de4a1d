// Stand-in for Minecraft's PlayerModel: the humanoid parts plus sleeves, pants and jacket.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_, f_103375_, f_103376_, f_103377_, f_103378_;
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        f_103374_ = root.m_171324_("left_sleeve");
        f_103375_ = root.m_171324_("right_sleeve");
        f_103376_ = root.m_171324_("left_pants");
        f_103377_ = root.m_171324_("right_pants");
        f_103378_ = root.m_171324_("jacket");
    }
    public static MeshDefinition createMesh(CubeDeformation deformation, boolean slim) {
        // Slim arms are not swapped in, whereas Minecraft replaces both arms with three-pixel-wide
        // ones when slim is true.
        MeshDefinition mesh = HumanoidModel.m_170681_(deformation, 0);
        PartDefinition root = mesh.root;
        root.child("left_sleeve", 5, slim ? 2.5F : 2, 0);
        root.child("right_sleeve", -5, slim ? 2.5F : 2, 0);
        root.child("left_pants", 1.9F, 12, 0);
        root.child("right_pants", -1.9F, 12, 0);
        root.child("jacket", 0, 0, 0);
        return mesh;
    }
}
