// Stand-in for Minecraft's ItemTransform: rotation, translation and scale applied to a PoseStack.
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ItemTransform {
    public static final ItemTransform f_111754_ = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1, 1, 1));
    public final Vector3f rotation, translation, scale;
    public ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) { this.rotation = rotation; this.translation = translation; this.scale = scale; }
    public void m_111763_(boolean leftHand, PoseStack pose) {
        if (this == f_111754_) return;
        float flip = leftHand ? -1 : 1, rad = (float) Math.PI / 180F;
        pose.m_252880_(flip * translation.x, translation.y, translation.z);
        pose.m_252781_(new Quaternionf().rotationXYZ(rotation.x * rad, flip * rotation.y * rad, flip * rotation.z * rad));
        pose.m_85841_(scale.x, scale.y, scale.z);
    }
}
