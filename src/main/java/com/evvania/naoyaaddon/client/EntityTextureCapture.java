/*
 * Renders a living entity once into an offscreen 512×512 target and caches that target by entity
 * id, so later calls for the same id return it without drawing again. A capture swaps in its own
 * projection and model-view transforms and sets the entity's body and head yaw to zero. It raises
 * FrameTracker.isCapturing only during the draw. It then restores all of these and rebinds the
 * target that was bound before. clearCapture drops an entry so the next request draws afresh.
 */
package com.evvania.naoyaaddon.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;

public class EntityTextureCapture {

    // 엔티티 ID별 캡처된 렌더 타겟
    private static final Map<Integer, RenderTarget> CAPTURED_TEXTURES = new HashMap<>();

    /**
     * For an id with no entry, remove returns null and nothing else happens.
     */
    public static void clearCapture(int entityId) {
        RenderTarget old = CAPTURED_TEXTURES.remove(entityId);
        if (old != null) {
            old.m_83930_();
        }
    }

    public static RenderTarget getOrCreateCapture(LivingEntity entity) {
        int id = entity.m_19879_(); // 엔티티 ID를 키로 사용

        // A cached target is returned as it is, even if the entity has since changed pose or
        // appearance.
        if (CAPTURED_TEXTURES.containsKey(id)) {
            return CAPTURED_TEXTURES.get(id);
        }

        Minecraft mc = Minecraft.m_91087_();
        RenderTarget oldTarget = mc.m_91385_();

        // 캡처 텍스처 해상도
        int resolution = 512;

        RenderTarget newTarget = new TextureTarget(resolution, resolution, true, Minecraft.f_91002_);
        newTarget.m_83931_(0f, 0f, 0f, 0f); // 투명 배경
        newTarget.m_83954_(Minecraft.f_91002_);

        // 타겟 바인딩
        newTarget.m_83947_(true);

        // 프로젝션 행렬 설정
        RenderSystem.backupProjectionMatrix(); // 기존 행렬 백업
        // Both spans are 3 units wide (x from -1.5 to 1.5, y from -2.5 to 0.5), so the square
        // target gets an undistorted view.
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(-1.5F, 1.5F, -2.5F, 0.5F, -100.0F, 100.0F), VertexSorting.f_276633_);

        PoseStack matrixStack = RenderSystem.getModelViewStack();
        matrixStack.m_85836_();
        matrixStack.m_166856_();
        matrixStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
        matrixStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));

        // 엔티티 크기에 맞춰 화면에 들어오도록 스케일 계산
        float scale = 1.0F / Math.max(entity.m_20205_(), entity.m_20206_() * 1.2F);

        matrixStack.m_85841_(scale, scale, scale);
        // Applied after the scale, so the shift of half the height is in entity units and centres
        // the body vertically.
        matrixStack.m_252880_(0.0F, -entity.m_20206_() / 2.0F, 0.0F);
        RenderSystem.applyModelViewMatrix();

        // 렌더링
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        EntityRenderDispatcher dispatcher = mc.m_91290_();

        FrameTracker.isCapturing = true;

        float oldBodyYaw = entity.f_20883_;
        float oldYaw = entity.m_146908_();

        entity.f_20883_ = 0.0F;
        entity.m_146922_(0.0F);

        // The finally block puts the yaw values back and clears the flag even if rendering throws.
        try {
            dispatcher.m_114384_(entity, 0.0, 0.0, 0.0, 0.0F, 1.0F, new PoseStack(), buffer, 15728880);
            // Flushed while the capture target is still bound, otherwise the vertices would land
            // on whichever target is bound later.
            buffer.m_109911_();
        } finally {
            entity.f_20883_ = oldBodyYaw;
            entity.m_146922_(oldYaw);
            FrameTracker.isCapturing = false;
        }

        // Pops the push made before the transforms, leaving the shared model-view stack as it was
        // found.
        matrixStack.m_85849_();
        RenderSystem.applyModelViewMatrix();

        // 상태 복구
        RenderSystem.restoreProjectionMatrix(); // 백업했던 행렬로 복구
        oldTarget.m_83947_(true); // 원래 타겟으로 복구

        CAPTURED_TEXTURES.put(id, newTarget);
        return newTarget;
    }
}
