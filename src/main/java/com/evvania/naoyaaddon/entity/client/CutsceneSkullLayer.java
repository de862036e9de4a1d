/*
 * Adds a GeckoLib layer to the cutscene entity that draws nothing: renderForBone returns at once
 * for every bone, leaving head armour to CutsceneArmorLayer.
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

public class CutsceneSkullLayer extends GeoRenderLayer<CounterCutsceneEntity> {

    public CutsceneSkullLayer(GeoEntityRenderer<CounterCutsceneEntity> entityRendererIn) {
        super(entityRendererIn);
    }

    /**
     * No argument is read, so the layer adds no geometry and changes no render state.
     */
    @Override
    public void renderForBone(PoseStack poseStack, CounterCutsceneEntity animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        // 頭装備の描画は CutsceneArmorLayer に任せるため、ここでは何も描画しない
        return;
    }
}
