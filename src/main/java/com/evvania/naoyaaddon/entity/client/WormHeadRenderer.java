/*
 * Renders the worm head GeoModel with a mask layer and a held-item layer, and turns it by a yaw
 * made from smoothYawO, the current yaw and partialTick. The model is hidden when the local player
 * is the value of m_146895_ in first person. After each draw that is not from that view, the
 * renderer reads the animated body bone's Y position and hands it to the entity once per game
 * tick. lastBobTick, keyed by entity id, enforces the once-per-tick rule and is cleared for an
 * entity once m_6084_ returns false.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.WormHeadEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class WormHeadRenderer extends GeoEntityRenderer<WormHeadEntity> {
    // Last game tick whose idle bob was recorded, per worm (segments follow the bob with a delay)
    private final Map<Integer, Integer> lastBobTick = new HashMap<>();

    public WormHeadRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new WormHeadModel());
        this.f_114477_ = 1.0f;
        // Layers are added after the model, in this order.
        this.addRenderLayer(new WormMaskLayer(this));
        this.addRenderLayer(new WormHeldItemLayer(this));
    }

    @Override
    protected void applyRotations(WormHeadEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        float yaw = Mth.m_14189_(partialTick, entity.smoothYawO, entity.m_146908_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
    }

    @Override
    public void m_7392_(WormHeadEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The rider's camera sits inside the head in first person: skip the model there
        Minecraft mc = Minecraft.m_91087_();
        boolean riderView = mc.f_91074_ != null && entity.m_146895_() == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_();

        if (!riderView) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        }

        // A worm can be drawn several frames within one tick; the tick check records the bob only
        // on the first of them.
        Integer last = lastBobTick.get(entity.m_19879_());
        if (!riderView && (last == null || last != entity.f_19797_)) {
            lastBobTick.put(entity.m_19879_(), entity.f_19797_);
            // Read after the model has been drawn, so it reflects this frame's animation; the bone
            // position is in sixteenths, so a posY of 8 gives 0.5, and a missing body bone gives
            // 0.
            float bob = this.model.getBone("body").map(body -> body.getPosY() / 16.0F).orElse(0.0F);
            entity.recordIdleBob(bob);
        }
        // Removing the entry here stops the map from keeping ids of worms that are gone.
        if (!entity.m_6084_()) {
            lastBobTick.remove(entity.m_19879_());
        }
    }
}
