/*
 * Directs client-side cutscenes for CounterCutsceneEntity. On each camera-angle event it finds the
 * live cutscene whose victim or attacker is the local player and turns the entity's age into scene
 * seconds. It then places the camera from CameraTrackManager keyframes, rotated by the scene yaw.
 * The GUI, fog, fog colour and hand handlers read the static fields written there, so they only
 * act after onCameraUpdate has marked the scene active. The two render-pre handlers hide players
 * tied to any cutscene entity, or riding a vehicle tagged cutscene_anchor_, without using that
 * shared state.
 */
package com.evvania.naoyaaddon.events;

import com.evvania.naoyaaddon.client.CameraTrackManager;
import com.evvania.naoyaaddon.entity.CounterCutsceneEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "naoyaaddon", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class CameraEvents {

    /**
     * Set true only after the camera has been placed, and cleared when no scene is found or the
     * scene ends.
     */
    public static boolean isCutsceneActive = false;
    /**
     * Kept across frames so it can be reused without a rescan while it is alive, in the current
     * client level and involves the player.
     */
    public static CounterCutsceneEntity activeCutscene = null;
    /**
     * Scene time in seconds from the last camera update, read by onRenderGui to pick a subtitle.
     */
    private static float currentCutsceneTime = 0.0f;
    /**
     * The camera event fires every frame, but each animTick lasts several frames, so this stops
     * the same tick from sending twice; -1 means nothing was sent yet in this scene.
     */
    private static int lastClearedAtTick = -1; // どのティックでクリアしたかを記録

    // --- 字幕データ ---
    private static final List<Subtitle> SUBTITLES = Arrays.asList(
            new Subtitle(3.13f, 4.25f, "Twenty-four times, right?", 0xFF1B3B28),
            new Subtitle(5.50f, 7.88f, "You and old man Naobito aren't just fast.", 0xFF1B3B28),
            new Subtitle(8.13f, 9.13f, "There's something off to it.", 0xFF1B3B28),
            new Subtitle(10.13f, 12.88f, "You were creating 24 motions per second.", 0xFF1B3B28),
            new Subtitle(13.33f, 15.50f, "I can finally see it after obtaining this body.", 0xFF1B3B28),
            new Subtitle(17.00f, 18.58f, "You im-", 0xFF808000),
            new Subtitle(19.00f, 19.50f, "po-", 0xFF808000),
            new Subtitle(20.50f, 21.00f, "po-", 0xFF808000),
            new Subtitle(22.00f, 22.50f, "po-", 0xFF808000),
            new Subtitle(23.50f, 24.00f, "po-", 0xFF808000)
    );
    private static class Subtitle {
        public final float start, end;
        public final String text;
        public final int color;
        public Subtitle(float start, float end, String text, int color) {
            this.start = start;
            this.end = end;
            this.text = text;
            this.color = color;
        }
    }

    @SubscribeEvent
    public static void onCameraUpdate(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        UUID playerId = mc.f_91074_.m_20148_();
        CounterCutsceneEntity found = null;

        // 1. 現在の activeCutscene が正当か確認
        if (activeCutscene != null && activeCutscene.m_6084_() && activeCutscene.m_9236_() == mc.f_91073_) {
            // プレイヤーが攻撃者でも被害者でも、現在のシーンが有効ならそのまま継続する
            if (playerId.equals(activeCutscene.victimId) || playerId.equals(activeCutscene.attackerId)) {
                found = activeCutscene;
            }
        }

        if (found == null) {
            // Scans every entity the client level renders, and the first live cutscene that
            // involves the player wins if there are several.
            for (Entity entity : mc.f_91073_.m_104735_()) {
                if (entity instanceof CounterCutsceneEntity candidate) {
                    if (candidate.m_6084_()) {
                        // プレイヤーが関係者（被害者または攻撃者）のシーンを探す
                        if (playerId.equals(candidate.victimId) || playerId.equals(candidate.attackerId)) {
                            found = candidate;
                            break;
                        }
                    }
                }
            }
        }

        if (found != null) {
            activeCutscene = found;
            float partialTicks = mc.m_91296_();
            // Age in ticks plus the partial tick, times 0.05, gives seconds; for example, age 62
            // with partialTick 0.6 gives 3.13, the first subtitle's start.
            float time = (activeCutscene.f_19797_ + partialTicks) * 0.05f;
            currentCutsceneTime = time;

            // カメラトラックがロードされていなければロード
            if (CameraTrackManager.POSITION_KEYFRAMES.isEmpty()) {
                CameraTrackManager.loadCameraTrack();
            }
            // A track length of zero or less falls back to 34 seconds.
            float trackLen = CameraTrackManager.trackLength > 0 ? CameraTrackManager.trackLength : 34.0f;

            // シーン終了条件: エンティティがRemovedされたか、時間切れ
            if (activeCutscene.m_213877_() || time >= trackLen) {
                isCutsceneActive = false;
                activeCutscene = null;
                lastClearedAtTick = -1; // 次のシーンのためにリセット
                return;
            }

            // --- "clear_particles" コマンド送信ロジック ---
            // 3つの決まったティックで、コマンドを一度だけ送信する
            int currentTick = activeCutscene.getAnimTick();
            boolean isPlayerInvolved = playerId.equals(activeCutscene.victimId) || playerId.equals(activeCutscene.attackerId);

            // Fires on any frame whose animTick equals one of the three values, and
            // lastClearedAtTick stops repeats within that tick.
            if (isPlayerInvolved && (currentTick == 396 || currentTick == 428 || currentTick == 459)) {
                if (lastClearedAtTick != currentTick) {
                    lastClearedAtTick = currentTick;

                    // クライアントから直接コマンドを送信する
                    mc.f_91074_.f_108617_.m_246623_( "photon_client clear_particles");
                }
            }

            // --- データ取得 ---
            float[] posData = CameraTrackManager.getInterpolatedData(CameraTrackManager.POSITION_KEYFRAMES, time, false);
            float[] rotData = CameraTrackManager.getInterpolatedData(CameraTrackManager.ROTATION_KEYFRAMES, time, true);

            float modelYaw = activeCutscene.getSceneYaw();
            // For example, a scene yaw of 90 gives a yawRotation of 90.
            float yawRotation = 180.0f - modelYaw;

            // --- カメラの「位置」計算 ---
            // 1. オフセットを取得 (1/16ブロック単位からブロック単位へ)
            float vanillaOffsetX = posData[0] / 16.0f;
            float vanillaOffsetY = posData[1] / 16.0f;
            float vanillaOffsetZ = posData[2] / 16.0f;

            // 2. モデルの向きに合わせて回転させ、モデルの位置を加算
            Matrix4f worldPosMatrix = new Matrix4f();
            worldPosMatrix.identity();
            worldPosMatrix.rotateY((float) Math.toRadians(yawRotation));
            worldPosMatrix.translate(vanillaOffsetX, vanillaOffsetY, vanillaOffsetZ);

            Vector3f finalOffset = new Vector3f();
            worldPosMatrix.transformPosition(new Vector3f(0, 0, 0), finalOffset);

            double finalX = activeCutscene.m_20185_() + finalOffset.x();
            double finalY = activeCutscene.m_20186_() + finalOffset.y();
            double finalZ = activeCutscene.m_20189_() + finalOffset.z();

            // --- 方向を完全にリセットして再構築 ---
            // 最終的な向きベクトルを直接計算する

            // 1. 最終的な回転を順番に適用し、レンズの「視線ベクトル」と「上ベクトル」を取得する
            Matrix4f rotationMatrix = new Matrix4f();
            rotationMatrix.identity();

            // モデルの基本の向き (ワールド空間)
            rotationMatrix.rotateY((float) Math.toRadians(yawRotation));

            // カメラ固有の回転をローカル空間で適用
            rotationMatrix.rotateZ((float) Math.toRadians(rotData[2])); // Roll
            rotationMatrix.rotateY((float) Math.toRadians(rotData[1])); // Yaw
            rotationMatrix.rotateX((float) Math.toRadians(rotData[0])); // Pitch

            // 2. 最終的な視線ベクトルと上ベクトルを計算
            org.joml.Vector3f directionVec = new org.joml.Vector3f(0, 0, -1);
            rotationMatrix.transformDirection(directionVec);

            float finalYaw, finalPitch, finalRoll;

            // 垂直に近い場合のジンバルロックを回避
            if (Math.abs(directionVec.y()) > 0.99f) {
                // 真上か真下
                finalPitch = directionVec.y() < 0 ? 90.0f : -90.0f;
                // ボーンの回転値（Euler）を直接適用
                finalYaw = modelYaw - rotData[1];
                finalRoll = -rotData[2];
            } else {
                // 方向ベクトルからYawとPitchを直接計算
                finalPitch = (float) -Math.toDegrees(Math.asin(directionVec.y()));
                finalYaw = (float) Math.toDegrees(Math.atan2(-directionVec.x(), directionVec.z()));

                // Rollを安定計算
                org.joml.Vector3f upVector = new org.joml.Vector3f(0, 1, 0);
                rotationMatrix.transformDirection(upVector); // 回転を適用した上ベクトル

                org.joml.Vector3f worldUp = new org.joml.Vector3f(0, 1, 0);
                org.joml.Vector3f cameraRight = new org.joml.Vector3f();
                // Forward crossed with world up gives the right axis, and right crossed with
                // forward gives the roll-free up vector against which the rotated up vector is
                // measured.
                directionVec.cross(worldUp, cameraRight);
                cameraRight.normalize();

                org.joml.Vector3f correctedUp = new org.joml.Vector3f();
                cameraRight.cross(directionVec, correctedUp);
                correctedUp.normalize();

                // Roll is the signed angle of the rotated up vector from the roll-free up vector
                // in the screen plane; with no roll they match, atan2(0,1) is 0 and roll is 0.
                finalRoll = (float) -Math.toDegrees(Math.atan2(-cameraRight.dot(upVector), correctedUp.dot(upVector)));
            }

            // 3. ゲームへの注入：計算した値をすべてイベントに設定
            event.setYaw(finalYaw);
            event.setPitch(finalPitch);
            event.setRoll(finalRoll);

            // カメラの位置をセット
            try {
                // Writes the position by calling Camera's m_90584_ reflectively with the world
                // coordinates; the lookup and setAccessible repeat on each frame.
                Method methodSetPosition = Camera.class.getDeclaredMethod("m_90584_", double.class, double.class, double.class);
                methodSetPosition.setAccessible(true);
                methodSetPosition.invoke(event.getCamera(), finalX, finalY, finalZ);
            } catch (Exception e) {
                // マッピング名 setPosition で再試行
                try {
                    // If the first lookup or call throws, this retries with setPosition; if that
                    // also throws, the camera keeps its normal position while the angles still
                    // apply.
                    Method methodSetPositionFallback = Camera.class.getDeclaredMethod("setPosition", double.class, double.class, double.class);
                    methodSetPositionFallback.setAccessible(true);
                    methodSetPositionFallback.invoke(event.getCamera(), finalX, finalY, finalZ);
                } catch (Exception fallbackException) {
                    // 失敗時は何もしない
                }
            }

            isCutsceneActive = true;

        } else {
            isCutsceneActive = false;
        }
    }

    // --- 字幕描画 ---
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        if (!isCutsceneActive || activeCutscene == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        UUID playerId = mc.f_91074_.m_20148_();
        boolean isPlayerInvolved = playerId.equals(activeCutscene.victimId) || playerId.equals(activeCutscene.attackerId);

        // シーンで自分が関わっていない場合は、シネマティック関連のGUIを一切描画しない
        if (!isPlayerInvolved) return;

        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();
        // Each bar is one sixth of the scaled screen height; for example, h 480 gives 80-pixel
        // bars.
        int barHeight = h / 6;

        // animTickが85 (4.25秒)以下の間だけレターボックスを描画
        if (activeCutscene.getAnimTick() <= 85) {
            event.getGuiGraphics().m_280509_(0, 0, w, barHeight, 0xFF000000);
            event.getGuiGraphics().m_280509_(0, h - barHeight, w, h, 0xFF000000);
        }

        // The time here is whatever the last camera update stored.
        for (Subtitle subtitle : SUBTITLES) {
            if (currentCutsceneTime >= subtitle.start && currentCutsceneTime <= subtitle.end) {
                float scale = 1.25f;
                Font font = mc.f_91062_;

                // --- 字幕の中央揃えを最終調整 ---
                // X座標: 画面中央に合わせる
                int textX = (int) ((w - (font.m_92895_(subtitle.text) * scale)) / 2.0f);

                // Y座標: テキストを上に15ピクセル移動させる (9はフォントの行の高さ)
                int textCenterY = h - barHeight / 2;        // レターボックスの中央Y座標
                // With h 480 the centre is 440, half the scaled line height is 5.625 cast to 5,
                // and textY is 440 - 5 - 15 = 420.
                int textY = textCenterY - (int) (9.0f * scale / 2.0f) - 15;

                PoseStack poseStack = event.getGuiGraphics().m_280168_();
                poseStack.m_85836_();
                // Translating before scaling makes the text drawn at (0,0) land at textX, textY
                // and scale from that corner.
                poseStack.m_252880_(textX, textY, 0);
                poseStack.m_85841_(scale, scale, 1.0f);
                event.getGuiGraphics().m_280056_(font, subtitle.text, 0, 0, subtitle.color, true);
                poseStack.m_85849_();
                break;
            }
        }
        // --- その他のアイテムをすべてキャンセル ---
        // (ホットバー、チャット、FPSカウンターなど)
        event.setCanceled(true);
    }

    // --- 霧の描画 ---
    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        if (!isCutsceneActive || activeCutscene == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        UUID playerId = mc.f_91074_.m_20148_();
        boolean isPlayerInvolved = playerId.equals(activeCutscene.victimId) || playerId.equals(activeCutscene.attackerId);
        if (!isPlayerInvolved) return;
        int animTick = activeCutscene.getAnimTick();

        // 480tickから690tickの間だけ霧を適用
        if (animTick >= 480 && animTick < 690) {
            float fogTransitionProgress;
            // Fade In: 10 ticks
            if (animTick < 490) {
                fogTransitionProgress = (animTick - 480) / 10.0f;
            }
            // Fade Out: 10 ticks
            else if (animTick >= 680) {
                fogTransitionProgress = (690 - animTick) / 10.0f;
            }
            // Full Effect
            else {
                fogTransitionProgress = 1.0f;
            }

            float farPlane = Mth.m_14179_(fogTransitionProgress, 256.0f, 40.0f);
            // 近くの霧
            float nearPlane = Mth.m_14179_(fogTransitionProgress, 0.0f, 15.0f);

            event.setNearPlaneDistance(nearPlane);
            event.setFarPlaneDistance(farPlane);
            // Forge applies changed plane distances only when this event is canceled.
            event.setCanceled(true);
        }
    }

    // --- 霧の色の描画 ---
    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        if (!isCutsceneActive || activeCutscene == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        UUID playerId = mc.f_91074_.m_20148_();
        boolean isPlayerInvolved = playerId.equals(activeCutscene.victimId) || playerId.equals(activeCutscene.attackerId);
        if (!isPlayerInvolved) return;
        int animTick = activeCutscene.getAnimTick();

        // 480tickから690tickの間だけ霧の色を変える
        if (animTick >= 480 && animTick < 690) {
            float blend;
            // Fade In: 10 ticks
            if (animTick < 490) {
                blend = (animTick - 480) / 10.0f;
            }
            // Fade Out: 10 ticks
            else if (animTick >= 680) {
                blend = (690 - animTick) / 10.0f;
            }
            // Full Effect
            else {
                blend = 1.0f;
            }

            // 青みがかった冷静な色
            float finalRed = 0.04f;
            float finalGreen = 0.08f;
            float finalBlue = 0.12f;

            event.setRed(Mth.m_14179_(blend, event.getRed(), finalRed));
            event.setGreen(Mth.m_14179_(blend, event.getGreen(), finalGreen));
            event.setBlue(Mth.m_14179_(blend, event.getBlue(), finalBlue));
        }
    }

    // --- 武器を隠す ---
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (!isCutsceneActive || activeCutscene == null) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        UUID playerId = mc.f_91074_.m_20148_();
        // プレイヤーが攻撃者または被害者の場合、シーン中は手を出さない
        if (playerId.equals(activeCutscene.victimId) || playerId.equals(activeCutscene.attackerId)) {
            event.setCanceled(true);
        }
    }

    // --- プレイヤーを隠す ---
    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        // イベント対象のプレイヤーを取得
        Player targetPlayer = event.getEntity();
        if (targetPlayer == null) return;
        UUID targetUuid = targetPlayer.m_20148_();

        // 条件1: カットシーンの関係者かチェック
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity instanceof CounterCutsceneEntity cutscene) {
                if (targetUuid.equals(cutscene.victimId) || targetUuid.equals(cutscene.attackerId)) {
                    event.setCanceled(true);
                    return;
                }
            }
        }

        // 条件2: "cutscene_anchor_" タグを持つ乗り物に騎乗しているかチェック
        if (targetPlayer.m_20159_() && targetPlayer.m_20202_() != null) {
            for (String tag : targetPlayer.m_20202_().m_19880_()) {
                if (tag.startsWith("cutscene_anchor_")) {
                    event.setCanceled(true);
                    return;
                }
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        // プレイヤーのみを対象とする
        if (!(event.getEntity() instanceof Player targetPlayer)) return;
        UUID targetUuid = targetPlayer.m_20148_();

        // 条件1: カットシーンの関係者かチェック
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity instanceof CounterCutsceneEntity cutscene) {
                if (targetUuid.equals(cutscene.victimId) || targetUuid.equals(cutscene.attackerId)) {
                    event.setCanceled(true);
                    return;
                }
            }
        }

        // 条件2: "cutscene_anchor_" タグを持つ乗り物に騎乗しているかチェック
        if (targetPlayer.m_20159_() && targetPlayer.m_20202_() != null) {
            for (String tag : targetPlayer.m_20202_().m_19880_()) {
                if (tag.startsWith("cutscene_anchor_")) {
                    event.setCanceled(true);
                    return;
                }
            }
        }
    }
}
