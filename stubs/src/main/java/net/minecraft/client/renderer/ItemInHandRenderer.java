// Stand-in for Minecraft's ItemInHandRenderer: the first-person hand methods (mixin targets, official names); an empty main hand renders the arm; draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    public void renderArmWithItem(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand, float swingProgress, ItemStack stack, float equippedProgress, PoseStack pose, MultiBufferSource buffers, int light) {
        if (stack.m_41619_() && hand == InteractionHand.MAIN_HAND) renderPlayerArm(pose, buffers, light, equippedProgress, swingProgress, HumanoidArm.RIGHT);
    }
    public void renderPlayerArm(PoseStack pose, MultiBufferSource buffers, int light, float equippedProgress, float swingProgress, HumanoidArm side) {}
}
