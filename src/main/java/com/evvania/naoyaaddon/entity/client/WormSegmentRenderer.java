/*
 * Renders one worm segment so that it follows the path of its head. When a living driving head
 * exists, the renderer asks it for the path direction at this segment's distance along the body
 * and turns that into yaw and pitch. It stores them on the entity for WormSegmentModel and
 * applyRotations to read, adds the head's idle bob, draws, and then clears them. Segments near the
 * head are hidden while the local player rides a worm head in first person close by, which keeps
 * the body out of the camera.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.WormHeadEntity;
import com.evvania.naoyaaddon.entity.WormSegmentEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class WormSegmentRenderer extends GeoEntityRenderer<WormSegmentEntity> {

    public WormSegmentRenderer(EntityRendererProvider.Context renderManager) {
                super(renderManager, new WormSegmentModel());
                        this.f_114477_ = 1.0f;
    }

    @Override
    protected void applyRotations(WormSegmentEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // 描画用の回転があればそれを使い、なければ補間したYawを行列に適用する
        float yaw = entity.hasRenderRotation()
            ? entity.getRenderYaw()
            : Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());

        poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(180.0F - yaw));
    }

    @Override
    public void m_7392_(WormSegmentEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        
        boolean hideModel = false;
        // Only indexes 0 to 2 can be hidden; 16.0 is compared with a squared distance, so the
        // segment must be within 4 blocks of the player.
        if (entity.getSegmentIndex() <= 2) { // 頭に近い節
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91066_.m_92176_().m_90612_() && mc.f_91074_ != null) {
                // カメラが体内にあるかチェック
                if (mc.f_91074_.m_20202_() instanceof WormHeadEntity && entity.m_20280_(mc.f_91074_) < 16.0) {
                    hideModel = true;
                }
            }
        }

        // 補間された位置をPoseStackに適用して、描画位置を移動させる
        double x = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
        double y = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
        double z = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
        double prevX = Mth.m_14139_(partialTick, entity.renderPrevX, entity.m_20185_());
        double prevY = Mth.m_14139_(partialTick, entity.renderPrevY, entity.m_20186_());
        double prevZ = Mth.m_14139_(partialTick, entity.renderPrevZ, entity.m_20189_());
        if (prevX != x || prevY != y || prevZ != z) {
            poseStack.m_85837_(prevX - x, prevY - y, prevZ - z);
        }

        WormHeadEntity head = entity.getDrivingHead();
        if (head != null && head.m_6084_()) {
            int segmentIndex = entity.getSegmentIndex();

            // この節の位置における経路の向きを頭から取得
            Vec3 pathDirection = head.getRenderPathDirection(
                    Mth.m_14139_(partialTick, head.f_19854_, head.m_20185_()),
                    Mth.m_14139_(partialTick, head.f_19855_, head.m_20186_()),
                    Mth.m_14139_(partialTick, head.f_19856_, head.m_20189_()),
                    0.4375 + (segmentIndex + 1) * 0.648);

            double horiz = Math.sqrt(pathDirection.f_82479_ * pathDirection.f_82479_ + pathDirection.f_82481_ * pathDirection.f_82481_);
            // When the horizontal length is 0.08 or less, the path is nearly vertical and atan2
            // would swing wildly, so yaw falls back to the head's yaw rotation-lerped from
            // smoothYawO.
            float partYaw = horiz > 0.08
                    ? (float) Math.toDegrees(Math.atan2(-pathDirection.f_82479_, pathDirection.f_82481_))
                    : Mth.m_14189_(partialTick, head.smoothYawO, head.m_146908_());
            // The max with 0.0001 keeps the angle defined on a straight vertical path; an upward y
            // gives a negative pitch.
            float partPitch = (float) Math.toDegrees(-Math.atan2(pathDirection.f_82480_, Math.max(horiz, 0.0001)));
            entity.setRenderRotation(partYaw, partPitch);

            // The bob is queried with segmentIndex * 8 (0, 8, 16 and so on), so each segment
            // passes its own value to the head.
            float levitation = head.getIdleBobOffset(segmentIndex * 8);

            poseStack.m_85836_();
            if (levitation != 0.0F) {
                poseStack.m_85837_(0.0D, levitation, 0.0D);
            }
            // Hidden segments still store and clear the render rotation; only the draw call is
            // skipped.
            if (!hideModel) {
                super.m_7392_(entity, partYaw, partialTick, poseStack, bufferSource, packedLight);
            }
            poseStack.m_85849_();
            // Clearing after the draw means a later frame without a head falls back to the lerped
            // angles rather than a stale path rotation.
            entity.clearRenderRotation();
        } else if (!hideModel) {
            // Without a living head, the segment draws with the vanilla yaw and no path offset or
            // bob.
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        }
    }
}
