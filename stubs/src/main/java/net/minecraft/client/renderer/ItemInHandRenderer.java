// Stand-in for Minecraft's ItemInHandRenderer: the first-person hand methods (mixin targets, official names); each hand in its own pushed pose, an empty main hand renders the arm; draws nothing, keeps the pose the arm was drawn with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public class ItemInHandRenderer {
    public final Matrix4f lastArmPose = new Matrix4f();
    public void renderArmWithItem(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand, float swingProgress, ItemStack stack, float equippedProgress, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        if (stack.m_41619_() && hand == InteractionHand.MAIN_HAND) renderPlayerArm(pose, buffers, light, equippedProgress, swingProgress, HumanoidArm.RIGHT);
        pose.m_85849_();
    }
    public void renderPlayerArm(PoseStack pose, MultiBufferSource buffers, int light, float equippedProgress, float swingProgress, HumanoidArm side) { lastArmPose.set(pose.m_85850_().m_252922_()); }
}
