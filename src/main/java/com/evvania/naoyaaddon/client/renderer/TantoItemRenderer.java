/*
 * Draws the tanto item with one of two baked models chosen by display context, and applies that
 * model's own transform for the context before handing it to the item renderer.
 */
package com.evvania.naoyaaddon.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class TantoItemRenderer extends BlockEntityWithoutLevelRenderer {
    public TantoItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext mode, PoseStack matrixStack, MultiBufferSource buffer, int light, int overlay) {
        ItemRenderer renderer = Minecraft.m_91087_().m_91291_();
        BakedModel model;

        // GUI, GROUND and FIXED use the flat item/tanto_2d model; every other context, including
        // the hand contexts, uses item/tanto_3d.
        if (mode == ItemDisplayContext.GUI || mode == ItemDisplayContext.GROUND || mode == ItemDisplayContext.FIXED) {
            model = Minecraft.m_91087_().m_91304_().getModel(new ResourceLocation("naoyaaddon", "item/tanto_2d"));
        } else {
            model = Minecraft.m_91087_().m_91304_().getModel(new ResourceLocation("naoyaaddon", "item/tanto_3d"));
        }

        // m_85836_ and the closing m_85849_ bracket this method's translations so that they are
        // confined to this draw.
        matrixStack.m_85836_();
        // Shifting by 0.5 on each axis, applying the transform and shifting back by -0.5 makes the
        // context transform act about the model's center rather than its corner.
        matrixStack.m_252880_(0.5f, 0.5f, 0.5f);
        // Only the two left-hand contexts set this flag, which is passed along with the transform.
        boolean leftHand = mode == ItemDisplayContext.FIRST_PERSON_LEFT_HAND || mode == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
        model.m_7442_().m_269404_(mode).m_111763_(leftHand, matrixStack);
        matrixStack.m_252880_(-0.5f, -0.5f, -0.5f);
        renderer.m_115189_(model, stack, light, overlay, matrixStack, ItemRenderer.m_115222_(buffer, RenderType.m_110463_(), true, stack.m_41790_()));
        matrixStack.m_85849_();
    }
}
