/*
 * Draws the items held by the worm head's player in the model's palms. GeckoLib calls
 * renderForBone for each bone: PalmR shows the player's main-hand stack and PalmL shows the
 * off-hand stack. The stack is drawn at half scale with a third-person hand transform, using the
 * vanilla item renderer. A matching push and pop of the pose keeps that scaling from leaking into
 * later bones.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.WormHeadEntity;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * 地蔓キメラの両手に、プレイヤーが持っているアイテムをレンダリングするレイヤー。
 */
public class WormHeldItemLayer extends GeoRenderLayer<WormHeadEntity> {

    public WormHeldItemLayer(WormHeadRenderer entityRendererIn) { super(entityRendererIn); }

    @Override
    public void renderForBone(PoseStack poseStack, WormHeadEntity entity, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        // Returns before any pose change unless m_146895_ yields a Player, so a head without a
        // player draws no items.
        if (!(entity.m_146895_() instanceof Player player)) return;

        ItemStack itemToRender;
        int handIndex;
        // Only the two palm bones get an item and every other bone leaves at the else branch;
        // handIndex 1 marks the right palm and later picks the right-hand display transform.
        if (bone.getName().equals("PalmR")) {
            handIndex = 1;
            itemToRender = player.m_21120_(InteractionHand.MAIN_HAND);
        } else if (bone.getName().equals("PalmL")) {
            handIndex = 0;
            itemToRender = player.m_21120_(InteractionHand.OFF_HAND);
        } else {
            return;
        }

        // An empty stack returns before the push below, so pushes and pops always stay paired.
        if (itemToRender.m_41619_()) return;

        poseStack.m_85836_();

        // カメラモードに関わらず、常に三人称視点での拡大縮小率と表示方向を適用
        poseStack.m_85841_(0.5f, 0.5f, 0.5f);
        ItemDisplayContext transform = (handIndex == 1) ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND : ItemDisplayContext.THIRD_PERSON_LEFT_HAND;

        Minecraft.m_91087_().m_91291_().m_269128_(
            itemToRender, transform, packedLight, packedOverlay, 
            poseStack, bufferSource, entity.m_9236_(), 0);

        // Pops the pose pushed above, which undoes the 0.5 scale before the next bone is drawn.
        poseStack.m_85849_();
        Lighting.m_252756_(new org.joml.Matrix4f());
    }
}
