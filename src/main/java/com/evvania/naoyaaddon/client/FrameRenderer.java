/*
 * After entities are drawn each frame, draws a two-sided translucent glass panel at each framed
 * living entity listed by FrameTracker. For each one it interpolates the position, sizes the panel
 * from the bounding box and turns it by FrameTracker's effective yaw. Optional tilts are applied
 * about a pivot at half the entity's height. Texture and colour come from the frame owner's style:
 * white for Naobito, one of six colours fixed per id for Jarona, light blue otherwise. Entities
 * that are no longer alive are marked unframed, and the Jarona colour cache is pruned to framed
 * ids every frame.
 */
package com.evvania.naoyaaddon.client;

import com.evvania.naoyaaddon.entity.NaobitoNPCEntity;
import com.evvania.naoyaaddon.network.NaoyaAddonVariables;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public class FrameRenderer {

    private static final ResourceLocation GLASS_TEXTURE = new ResourceLocation("minecraft", "textures/block/glass.png");

    private static final Map<Integer, Integer> SAVED_TICKS = new HashMap<>();
    /**
     * Holds one random colour index per framed entity, picked on first draw and kept until the
     * entity stops being framed.
     */
    private static final Map<Integer, Integer> JARONA_SOUL_INDEX = new HashMap<>();
    /**
     * Six RGB triples, so valid indexes are 0 to 5.
     */
    private static final int[][] SOUL_COLORS = {
            {255, 128, 0}, {255, 255, 0}, {0, 255, 0}, {0, 255, 255}, {0, 0, 255}, {167, 0, 238}
    };

    // 패널 렌더링 로직
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel lvl = mc.f_91073_;

        // 프레임이 해제된 엔티티의 색상 인덱스 정리
        JARONA_SOUL_INDEX.keySet().removeIf(id -> !FrameTracker.getFramedEntityIds().contains(id));

        if (lvl == null || FrameTracker.getFramedEntityIds().isEmpty()) return;
        Vec3 camPos = mc.f_91063_.m_109153_().m_90583_();
        float pt = e.getPartialTick();

        PoseStack ps = e.getPoseStack();

        for (int id : FrameTracker.getFramedEntityIds()) {
            // Ids that resolve to no entity or a non-living one are skipped and stay in the framed
            // set.
            if (lvl.m_6815_(id) instanceof LivingEntity le) {
                // A framed entity that is no longer alive is marked unframed and draws no panel
                // this frame.
                if (!le.m_6084_()) {
                    FrameTracker.setFramed(id, false);
                    continue;
                }
                // Blends the previous tick's position with the current one by the partial tick, so
                // the panel moves smoothly between ticks.
                double ex = Mth.m_14139_(pt, le.f_19790_, le.m_20185_());
                double ey = Mth.m_14139_(pt, le.f_19791_, le.m_20186_());
                double ez = Mth.m_14139_(pt, le.f_19792_, le.m_20189_());

                // 패널(화살) 크기/높이 산출
                AABB bb = le.m_20191_();
                float w = (float) bb.m_82362_();
                float h = (float) bb.m_82376_();
                // 높이 베이스에도 최소값 하한(과도하게 작아지는 현상 방지)
                float base = Math.min(1.2f, Math.max(0.6f, w * 0.5f));
                // Example: width 0.6 and height 1.8 give base = min(1.2, max(0.6, 0.3)) = 0.6 and
                // arrowSize = (max(0.78, 1.53) + 0.6) / 2 = 1.065, the panel's half-width.
                float arrowSize = (Math.max(w * 1.3f, h * 0.85f) + base) / 2.0f;

                // 1인칭 체크 (LivingEntityRenderer가 아닌 렌더러)
                var renderer = mc.m_91290_().m_114382_(le);
                boolean is1st = !(renderer instanceof LivingEntityRenderer);

                float deg = FrameTracker.getEffectivePanelYaw(id, le.m_146908_());

                ps.m_85836_();
                // The pose stack is camera-relative, so the entity position is offset by the
                // camera position.
                ps.m_85837_(ex - camPos.f_82479_, ey - camPos.f_82480_, ez - camPos.f_82481_);
                ps.m_252781_(Axis.f_252436_.m_252977_(180f - deg));

                float xTilt = FrameTracker.getXTilt(id);
                float zTilt = FrameTracker.getTilt(id);

                // xTilt가 -90도면 가까운 플레이어를 향하는 Z축 회전 계산
                if (xTilt == -90.0f) {
                    // Only players within 10 blocks count. With none found, zTilt keeps
                    // FrameTracker's value.
                    Player cameraPlayer = lvl.m_45924_(ex, ey, ez, 10.0, false);
                    if (cameraPlayer != null) {
                        double dx = Mth.m_14139_(pt, cameraPlayer.f_19790_, cameraPlayer.m_20185_()) - ex;
                        double dz = Mth.m_14139_(pt, cameraPlayer.f_19792_, cameraPlayer.m_20189_()) - ez;
                        // Turns the direction to the player into degrees and subtracts the
                        // entity's yaw, giving a roll that leans the panel toward that player.
                        zTilt = -(float) Math.toDegrees(Math.atan2(-dx, dz)) - le.m_146908_();
                    }
                }

                if (zTilt != 0 || xTilt != 0) {
                    float halfHeight = h * 0.5f;
                    // Moving up half the height, rotating, then moving back makes the tilts pivot
                    // about the panel's middle rather than its base.
                    ps.m_252880_(0.0F, halfHeight, 0.0F);
                    // 쓰러짐 연출
                    if (xTilt != 0) ps.m_252781_(Axis.f_252529_.m_252977_(xTilt));
                    if (zTilt != 0) ps.m_252781_(Axis.f_252403_.m_252977_(zTilt));
                    ps.m_252880_(0.0F, -halfHeight, 0.0F);
                }

                Tesselator t = Tesselator.m_85913_();
                BufferBuilder bb2 = t.m_85915_();

                // 프레임 시전자의 투영 스타일 확인
                int ownerId = le.getPersistentData().m_128451_("frameOwnerId");
                boolean isNaobitoStyle = false;
                boolean isJaronaStyle = false;
                // An owner id of 0 counts as no owner and leaves both styles off, giving plain
                // glass.
                if (ownerId != 0) {
                    Entity ownerEntity = lvl.m_6815_(ownerId);
                    // 시전자가 나오비토 NPC인 경우 백색 유리
                    if (ownerEntity instanceof NaobitoNPCEntity) {
                        isNaobitoStyle = true;
                    }
                    // 시전자가 플레이어이고 나오비토 스타일을 켜둔 상태라면 백색 유리
                    else if (ownerEntity instanceof Player p) {
                        isNaobitoStyle = p.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(c -> c.NaobitoProjectionStyle).orElse(false);

                        // 자로나 스타일 확인 (나오비토 스타일이 우선)
                        if (!isNaobitoStyle) {
                            isJaronaStyle = p.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(c -> c.JaronaProjectionStyle).orElse(false);
                        }
                    }
                }

                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();

                // With depth testing off and depth writes off, the panel stays visible through
                // blocks and does not hide anything drawn after it.
                RenderSystem.disableDepthTest();

                RenderSystem.depthMask(false);
                RenderSystem.setShader(GameRenderer::m_172820_);

                // 나오비토 스타일이면 백색 유리, 아니면 일반 유리 텍스처 사용
                if (isNaobitoStyle) {
                    RenderSystem.setShaderTexture(0, new ResourceLocation("minecraft", "textures/block/white_stained_glass.png"));
                } else {
                    RenderSystem.setShaderTexture(0, GLASS_TEXTURE);
                }

                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

                bb2.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
                Matrix4f m = ps.m_85850_().m_252922_();

                // 스타일별 색상
                int r, g, b;
                if (isNaobitoStyle) {
                    r = 255; g = 255; b = 255; // 나오비토 스타일은 항상 순수 화이트
                } else if (isJaronaStyle) {
                    // 6가지 색상 중 엔티티 ID별로 랜덤 색상 1개 고정
                    int index = JARONA_SOUL_INDEX.computeIfAbsent(id, k -> (int) (Math.random() * SOUL_COLORS.length));
                    r = SOUL_COLORS[index][0];
                    g = SOUL_COLORS[index][1];
                    b = SOUL_COLORS[index][2];
                } else {
                    r = 135; g = 195; b = 255; // 일반 유리 기본 색상
                }

                // Alpha is out of 255, e.g. a plain panel is 153 (about 60%) in third person and
                // 230 in first person.
                int alpha = isNaobitoStyle
                        ? (is1st ? 210 : 200)
                        : (is1st ? 230 : 153);

                float bw = base / 2f;

                float topExt = base / 1.5f;
                float yMin = -bw;
                // With base 0.6 and height 1.8, bw is 0.3 and topExt 0.4, so the panel spans y
                // from -0.3 to 2.2.
                float yMax = h + topExt;

                // XY 평면 (정면)
                vert(bb2,m, -arrowSize, yMin, 0, 0, 1, r, g, b, alpha);
                vert(bb2,m, -arrowSize, yMax, 0, 0, 0, r, g, b, alpha);
                vert(bb2,m,  arrowSize, yMax, 0, 1, 0, r, g, b, alpha);
                vert(bb2,m,  arrowSize, yMin, 0, 1, 1, r, g, b, alpha);

                // XY 평면 (뒷면) - 반대 방향으로 감아 뒤에서도 보이게 함
                vert(bb2,m,  arrowSize, yMin, 0, 0, 1, r, g, b, alpha);
                vert(bb2,m,  arrowSize, yMax, 0, 0, 0, r, g, b, alpha);
                vert(bb2,m, -arrowSize, yMax, 0, 1, 0, r, g, b, alpha);
                vert(bb2,m, -arrowSize, yMin, 0, 1, 1, r, g, b, alpha);

                // Submits the quads while the blend, depth and texture settings above are still in
                // effect.
                t.m_85914_();

                // Restores the depth and blend state so the next entity's panel and the rest of
                // the frame start from the defaults.
                RenderSystem.enableDepthTest();
                RenderSystem.depthMask(true);
                RenderSystem.disableBlend();

                ps.m_85849_();


            }
        }
    }

    /**
     * Writes one vertex: the position transformed by m, then UV, then an 8-bit RGBA colour, in the
     * order the buffer's format expects.
     */
    private static void vert(BufferBuilder b, Matrix4f m, float x, float y, float z, float u, float v, int r, int g, int bl, int a) {
        b.m_252986_(m, x, y, z).m_7421_(u, v).m_6122_(r, g, bl, a).m_5752_();
    }
}
