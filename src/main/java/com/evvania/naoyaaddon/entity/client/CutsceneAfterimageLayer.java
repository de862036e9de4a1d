/*
 * Adds a faint ghost over the victim's head during animation ticks 490 to 679 of the cutscene. For
 * each bone GeckoLib passes in, it keeps only victim head bones and looks up the victim's normal
 * skin. It then redraws that bone's cubes through the renderer's renderCubesOfBone, slightly
 * enlarged and at alpha 0.4, so that method's hidden check and armor-cover shrink apply to the
 * ghost too.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.CounterCutsceneEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class CutsceneAfterimageLayer extends GeoRenderLayer<CounterCutsceneEntity> {

    public CutsceneAfterimageLayer(GeoEntityRenderer<CounterCutsceneEntity> entityRendererIn) {
        super(entityRendererIn);
    }

    @Override
    public void renderForBone(PoseStack poseStack, CounterCutsceneEntity animatable, GeoBone bone, RenderType renderType, 
                              MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        
        // 1. Only on Victim's Head
        boolean isHead = bone.getName().contains("2") && bone.getName().toLowerCase().contains("head");
        // The test matches any bone name containing both "2" and "head", such as "head2".
        if (!isHead) return;
        
        // 2. Only in Cutscene
        int anim = animatable.getAnimTick();
        // This uses the same 490 to 679 window as the renderer; ticks outside it draw nothing.
        boolean isCutscene = anim >= 490 && anim < 680;
        if (!isCutscene) return;
        
        // 3. Get Victim Skin
        net.minecraft.resources.ResourceLocation skin = null;
        if (animatable.victimId != null) {
            // Here the victim's own skin is used, not the modified one, and only the level lookup
            // is tried. If it finds no client player, the layer draws nothing.
            net.minecraft.world.entity.Entity v = animatable.m_9236_().m_46003_(animatable.victimId);
            if (v instanceof net.minecraft.client.player.AbstractClientPlayer avc) {
                skin = avc.m_108560_(); 
            }
        }
        if (skin == null) return;

        // 4. Render Afterimage (Translucent, Scaled Up)
        VertexConsumer afterimageBuffer = bufferSource.m_6299_(RenderType.m_110473_(skin));
        
        poseStack.m_85836_();
        
        // Scale up by 0.5%
        float scale = 1.005f;
        
        // The scale applies about whatever origin the incoming pose has, not about a bone pivot as
        // in the renderer.
        poseStack.m_85841_(scale, scale, scale);
        
        // Render with Alpha 0.4
        getRenderer().renderCubesOfBone(poseStack, bone, afterimageBuffer, packedLight, packedOverlay, 1.0f, 1.0f, 1.0f, 0.4f);
        
        // Restores the stack so the scale does not carry over to later bones.
        poseStack.m_85849_();
    }
}
