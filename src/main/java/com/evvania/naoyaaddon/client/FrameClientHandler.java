package com.evvania.naoyaaddon.client;

import com.evvania.naoyaaddon.entity.ProjectionFrameEntity;
import com.evvania.naoyaaddon.network.NaoyaAddonVariables;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Holds a smoothed body yaw for the local player during dash and orbital states, and replays
 * frozen walk poses.
 */
@Mod.EventBusSubscriber(Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public class FrameClientHandler {

    // 백야파 등 회전 동작을 위한 가짜 몸체 회전값
    private static float dashBodyYaw = 0f;
    /**
     * True if the previous tick was a dash or orbital tick. The first tick of either state reseeds
     * dashBodyYaw from the real body yaw.
     */
    private static boolean wasDashing = false;
    private static final float TURN_RATE = 4.0f; // 회전 속도 제한 (1틱당 4도)
    private static final float TURN_SMOOTHING = 0.3f; // 부드러운 감속 계수

    // 백야파/우라보시 중 로컬 플레이어의 몸체 회전값 계산
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs only in the END phase, so the yaw advances once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        var cap = player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null);
        NaoyaAddonVariables.PlayerVariables vars = cap.orElse(null);

        // --- 백야파(ProjectionDashing)일 때 목이 꺾이지 않도록 몸체 회전값 강제 동기화 ---
        boolean isDashingClient = vars != null && vars.ProjectionDashing && ClientBodyRotHandler.hasDashYawOverride(player.m_19879_());
        boolean isOrbitalClient = vars != null && vars.OrbitalBarrageActive;

        // Dashing needs both the capability flag and a yaw override. Orbital needs only its flag.
        // Dashing wins if both are set.
        if (isDashingClient) {
            if (!wasDashing) {
                dashBodyYaw = player.f_20883_; // 시작할 때 기존 회전값으로 초기화
            }

            // 마우스가 거칠게 움직여도 TURN_RATE 이상으로는 몸이 돌지 않게 제한
            float diff = Mth.m_14177_(player.m_146908_() - dashBodyYaw);

            // 최대 속도를 제한하면서 부드럽게 감속
            float step = Mth.m_14036_(diff * TURN_SMOOTHING, -TURN_RATE, TURN_RATE);
            // Example: a 40° gap gives 12, clamped to 4. A 5° gap moves 1.5. Small gaps close
            // gradually, large ones at no more than 4° per tick.
            dashBodyYaw += step;

            wasDashing = true;

        } else if (isOrbitalClient) {
            // 궁극기 '우라보시'(오비탈) 시전 중일 때도 백야파와 동일한 방식으로 몸체 회전(Body Turn) 제한 적용
            if (!wasDashing) {
                dashBodyYaw = player.f_20883_;
            }

            // 8칸 이내에서 가장 가까운 타겟 탐색
            Entity target = null;
            double minDst = 999.0;
            // Searches the bounding box grown by 8 and skips frame entities. The nearest is chosen
            // by m_20280_.
            for (Entity e : player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(8.0))) {
                if (e instanceof LivingEntity && !(e instanceof ProjectionFrameEntity)) {
                    double dst = player.m_20280_(e);
                    if (dst < minDst) {
                        minDst = dst;
                        target = e;
                    }
                }
            }

            if (target != null) {
                // 매 틱 타겟 정면을 바라보도록 설정
                double dx = target.m_20185_() - player.m_20185_();
                double dz = target.m_20189_() - player.m_20189_();
                // Yaw toward the target. A target straight along +Z (dx 0, dz 1) gives 90 - 90 =
                // 0. It snaps each tick, without the turn limit.
                float targetYaw = (float) (Math.atan2(dz, dx) * (180D / Math.PI)) - 90F;
                dashBodyYaw = targetYaw;
            } else {
                // 타겟이 없으면 마우스 시점에 맞춤 (제한된 속도로)
                float diff = Mth.m_14177_(player.m_146908_() - dashBodyYaw);
                float step = Mth.m_14036_(diff * TURN_SMOOTHING, -TURN_RATE, TURN_RATE);
                dashBodyYaw += step;
            }
            wasDashing = true;
        } else {
            // Clearing this makes the next dash or orbital start reseed from the real body yaw.
            wasDashing = false; // 우라보시/백야파 종료 시 초기화
        }

        // 기존 FrameTracker 로직
        if (!FrameTracker.isFramed(player.m_19879_())) return;
        FrameTracker.AnimPose frozen = FrameTracker.getFrozenPose(player.m_19879_());
        if (frozen == null) return;
    }

    // 다른 사람의 백야파 애니메이션은 그대로 두고, '내' 화면의 목만 꺾이지 않도록 몸체 회전 보정
    @SubscribeEvent
    public static void onRenderPlayerPre(RenderLivingEvent.Pre<?, ?> e) {
        Player localPlayer = Minecraft.m_91087_().f_91074_;
        if (localPlayer == null) return;

        if (e.getEntity() instanceof Player p) {
            // 내 플레이어가 아닐 경우 중단
            if (p.m_19879_() != localPlayer.m_19879_()) return;

            // 내 플레이어가 백야파 중이거나 우라보시 궁극기 중일 때만 몸체 회전 보정
            var cap = p.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null);
            NaoyaAddonVariables.PlayerVariables vars = cap.orElse(null);
            boolean isDashing = vars != null && vars.ProjectionDashing && ClientBodyRotHandler.hasDashYawOverride(p.m_19879_());
            boolean isOrbital = vars != null && vars.OrbitalBarrageActive;

            if (isDashing || isOrbital) {
                // Set right before rendering, so it overrides whatever the tick logic left in
                // these fields.
                p.f_20883_ = dashBodyYaw;
                p.f_20884_ = dashBodyYaw;
            }
        }
    }

    // 고정된 포즈가 있으면 걷기 애니메이션 값을 그 포즈로 덮어씀
    @SubscribeEvent
    public static void onLivingTickClient(LivingEvent.LivingTickEvent e) {
        LivingEntity le = e.getEntity();
        if (!le.m_9236_().m_5776_()) return;
        FrameTracker.AnimPose p = FrameTracker.getFrozenPose(le.m_19879_());
        if (p == null) return;
        try {
            // Each float field is matched under two names, so either spelling is handled. Both
            // speed fields take limbSwingAmount. Any failure is swallowed and leaves the walk
            // animation unchanged.
            Field[] fs = le.f_267362_.getClass().getDeclaredFields();
            for (Field f : fs) {
                if (f.getType() != float.class) continue;
                f.setAccessible(true);
                String n = f.getName();
                if (n.equals("position") || n.equals("f_267362_")) f.setFloat(le.f_267362_, p.limbSwing());
                else if (n.equals("speed") || n.equals("f_267490_")) f.setFloat(le.f_267362_, p.limbSwingAmount());
                else if (n.equals("speedOld") || n.equals("f_267389_")) f.setFloat(le.f_267362_, p.limbSwingAmount());
            }
            le.f_267362_.m_267771_(0F);
        } catch (Exception ignored) {}
    }
}
