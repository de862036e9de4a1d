/*
 * Draws the flow-block projections in first person on the main-hand pass, easing them in or out
 * over five ticks after the player's last toggle. It reads the raising flag and toggle tick from
 * the player's persistent data and turns elapsed time into a 0..1 progress value. At zero it draws
 * nothing. Otherwise it places the projections below the hand, tilts them in proportion to
 * progress and draws them through FlowBlockLayer.renderProjections with depth testing off, then
 * flushes and restores state.
 */
package com.evvania.naoyaaddon.client;

import com.evvania.naoyaaddon.entity.client.FlowBlockLayer;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public class FirstPersonProjectionRenderer {

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        // The event fires once per hand, so filtering to the main hand keeps the projections from
        // being drawn twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        CompoundTag pd = player.getPersistentData();

        // 플로우 블록 들기(내리기) 상태 확인
        boolean raising = pd.m_128471_("flowBlockRaising");
        long lastToggle = pd.m_128454_("lastFlowBlockToggleTick");
        long gameTime = player.m_9236_().m_46467_();
        float partialTick = event.getPartialTick();

        // Example: toggled at tick 100, drawn at tick 102 with partialTick 0.5, gives 2.5 ticks
        // and a progress of 0.5 when raising or lowering.
        float progress = (float)(gameTime - lastToggle) + partialTick;
        float animProgress = 0f;

        // -----------------------------------------------------------
        // [애니메이션 로직]
        // -------------------------------------------------------------
        if (raising) {
            // [들기 모드]
            // 5틱 동안 0 -> 1로 변함
            float rawT = progress / 5.0f;
            // Past five ticks this stays clamped at 1, so raised projections remain fully shown.
            animProgress = Mth.m_14036_(rawT, 0f, 1f);
        } else {
            // [내리기 모드] (철거/리셋)
            // 5틱 동안 1 -> 0으로 감소
            float rawT = progress / 5.0f;
            // Past five ticks this reaches 0, and the early return below then hides the
            // projections.
            animProgress = Mth.m_14036_(1.0f - rawT, 0f, 1f);
        }

        // 애니메이션이 종료되었으면(0 이하) 그리기 생략
        if (animProgress <= 0f) return;

        // -------------------------------------------------------------
        // [렌더링 시작]
        // -------------------------------------------------------------
        PoseStack pose = event.getPoseStack();

        pose.m_85836_();

        // 기본 위치: 손 아래쪽에 정면을 바라보게
        double tx = 0.45;
        double ty = -0.3;
        double tz = -0.7;

        // 기본 회전
        float rx = -65f;
        float ry = 5f;

        // [애니메이션 보정]
        // 회전 각도를 진행도에 비례시켜 들어올리기/내리기 연출

        pose.m_85837_(tx, ty, tz);

        // Angles scale with progress, e.g. at 0.5 the turns are -32.5° and 2.5°, and at 1 they
        // reach the full -65° and 5°.
        pose.m_252781_(Axis.f_252436_.m_252977_(rx * animProgress)); // 좌우
        pose.m_252781_(Axis.f_252403_.m_252977_(ry * animProgress));

        float s = 0.90f; // 팔 상태 기준
        pose.m_85841_(s, s, s);

        // 뎁스 테스트 잠시 해제
        RenderSystem.disableDepthTest();

        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        FlowBlockLayer.renderProjections(pose, buffers, player, partialTick, true);

        // Flushed before depth testing is re-enabled, so the projections draw over the hand and
        // world instead of being hidden by them.
        buffers.m_109911_();

        RenderSystem.enableDepthTest();
        // Matches the push above so later hand rendering gets the pose stack unchanged.
        pose.m_85849_();
    }
}
