/*
 * Draws a ProjectionShotEntity as its display item. The item is lifted to half the entity's
 * height, turned by the interpolated yaw and pitch, then rolled about Z by an angle that grows
 * over time. When getDisplayItem gives a stack for which m_41619_ is true, no item is drawn. The
 * superclass m_7392_ is still called in both cases.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.ProjectionShotEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ProjectionShotRenderer extends EntityRenderer<ProjectionShotEntity> {

    public ProjectionShotRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.15F;
    }

    @Override
    public void m_7392_(ProjectionShotEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        ItemStack stack = entity.getDisplayItem();
        if (!stack.m_41619_()) {
            poseStack.m_85836_();
            // Half of m_20206_ puts the item at the centre of the entity's box rather than at its
            // feet.
            poseStack.m_252880_(0.0F, entity.m_20206_() * 0.5F, 0.0F);

            // Point along the flight direction, then tumble as it flies
            float yaw = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
            float pitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));
            // The roll is (f_19797_ + partialTick) * 36 degrees. For example, f_19797_ = 5 and
            // partialTick 0.5 give 5.5 * 36 = 198 degrees. If f_19797_ rises by one each tick, ten
            // ticks make one full turn, and partialTick smooths the frames in between.
            poseStack.m_252781_(Axis.f_252403_.m_252977_((entity.f_19797_ + partialTick) * 36.0F));
            // Enlarges the item by a fifth over its GROUND display size.
            poseStack.m_85841_(1.2F, 1.2F, 1.2F);

            Minecraft.m_91087_().m_91291_().m_269128_(stack, ItemDisplayContext.GROUND, packedLight,
                    OverlayTexture.f_118083_, poseStack, bufferSource, entity.m_9236_(), entity.m_19879_());
            // Pops the pose pushed above, so the translate, rotations and scale do not reach
            // super.m_7392_ or later renderers.
            poseStack.m_85849_();
        }
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
