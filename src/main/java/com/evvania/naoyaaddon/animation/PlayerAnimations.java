/*
 * Loads the mod's player keyframe animations from JSON resources into static fields and plays them
 * on client players through two PlayerAnimator layers: a main one at priority 42 and an upper one
 * at priority 43. registerAnimationLayer and loadAnimations must both run before any start method
 * does anything. Until then, each start method finds a null animation or no ModifierLayer and
 * returns silently. Each play path swaps a KeyframeAnimationPlayer, sometimes wrapped in a nested
 * layer with a SpeedModifier, into a layer with a short linear fade. The dash keeps its
 * SpeedModifier per player UUID, and the guard keeps a raise flag and toggle tick in persistent
 * data.
 */
package com.evvania.naoyaaddon.animation;

import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.SpeedModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.data.gson.AnimationSerializing;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** プレイヤーアニメーションマネージャ */
public class PlayerAnimations {

    /** 速度変更modifier保持マップ (UUIDでプレイヤー識別) */
    private static final Map<UUID, SpeedModifier> dashSpeedModifiers = new HashMap<>();

    /** アニメーションレイヤーのリソースロケーション */
    public static final ResourceLocation ANIM_LAYER = new ResourceLocation("naoyaaddon", "naoya_animations");
    /**
     * Second layer id, registered one priority above ANIM_LAYER. The guard and heart punch
     * animations go here, so they run on a separate layer from whatever the main ANIM_LAYER is
     * playing.
     */
    public static final ResourceLocation ANIM_LAYER_UPPER = new ResourceLocation("naoyaaddon", "naoya_animations_upper");

    // --- ダッシュアニメーション ---
    private static KeyframeAnimation dashAnimation = null;
    // --- 攻撃系アニメーション ---
    private static KeyframeAnimation barrageAnimation = null;
    /**
     * Each KeyframeAnimation field stays null until loadAnimations fills it. It also stays null if
     * its file is missing, empty or fails to parse, and every play method treats null as play
     * nothing.
     */
    private static KeyframeAnimation beatdownAnimation = null;
    private static KeyframeAnimation reactionAnimation = null;

    // --- 回避系アニメーション (TPV) ---
    private static KeyframeAnimation dodgeBack = null;   // 後方回避
    /**
     * Chosen by startDodgeAnimation when direction is 1.
     */
    private static KeyframeAnimation dodgeRight = null;  // 右回避
    /**
     * Chosen when direction is 2.
     */
    private static KeyframeAnimation dodgeLeft = null;   // 左回避
    /**
     * Chosen when direction is 3.
     */
    private static KeyframeAnimation dodgeDuck = null;   // しゃがみ回避
    /**
     * Chosen when direction is 4; it shares the dodge switch but loads from its own file.
     */
    private static KeyframeAnimation parryKick = null;   // パリィキック

    // --- フレームパンチアニメーション（TPV） ---
    private static KeyframeAnimation flowPunchAnimation = null;

    // --- つかみ投げアニメーション（TPV） ---
    /** 投げる側アニメーション */
    private static KeyframeAnimation grabThrowAttacker = null;
    /** 投げられる側アニメーション */
    private static KeyframeAnimation grabThrowVictim = null;
    /** 投げアニメーション */
    private static KeyframeAnimation throwAnimation = null;
    /** フレームつかみ投げアニメーション */
    private static KeyframeAnimation frameGrabThrowAnimation = null;

    // --- ハートパンチ アニメーション（アッパースロット） ---
    /** ハートパンチ ため */
    private static KeyframeAnimation heartPunchWindup = null;
    /** ハートパンチ 突き出し */
    private static KeyframeAnimation heartPunchStrike = null;

    // --- 高速衝突アニメーション（TPV） ---
    private static KeyframeAnimation highSpeedCrash = null;

    // --- ガードアニメーション（FPV、アッパースロット） ---
    private static KeyframeAnimation flowBlockRaise = null;
    /**
     * Raise and lower are played in turn through the flowBlockRaising flag, and lower is refused
     * unless a raise was accepted first.
     */
    private static KeyframeAnimation flowBlockLower = null;

    // --- 失神アニメーション（TPV） ---
    /** 寝そべって放心中のポーズ */
    private static KeyframeAnimation lyingStunned = null;

    // --- 投影体キックアニメーション（TPV） ---
    /** 構え → 打撃 */
    private static KeyframeAnimation projectionKickWindup = null;
    /**
     * The strike is swapped in with a 5-tick fade, where the windup and most other main-layer
     * animations use 3.
     */
    private static KeyframeAnimation projectionKickStrike = null;

    /**
     * アニメーションレイヤーをPlayerAnimatorに登録
     */
    @OnlyIn(Dist.CLIENT)
    public static void registerAnimationLayer() {
        // 優先度42でレイヤーを登録
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
            ANIM_LAYER,
            42,
            (player) -> new ModifierLayer()
        );
        // アッパースロット用（優先度43）
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
            ANIM_LAYER_UPPER,
            43,
            (player) -> new ModifierLayer()
        );

    }

    /**
     * アニメーションJSONを全て読み込む
     */
    @OnlyIn(Dist.CLIENT)
    public static void loadAnimations() {
        // ダッシュアニメーション
        dashAnimation = loadSingleAnimation("subsonic_dash.animation.json", "dashAnimation");
        
        // 乱打ラッシュ
        barrageAnimation = loadSingleAnimation("barrage.animation.json", "barrageAnimation");
        // アローガントビートダウン
        beatdownAnimation = loadSingleAnimation("arrogant_beatdown.animation.json", "beatdownAnimation");
        // ビートダウンリアクション（被弾）
        reactionAnimation = loadSingleAnimation("beatdown_reaction.animation.json", "reactionAnimation");

        // 回避系アニメーション (TPV)
        dodgeBack  = loadSingleAnimation("forwarddodge.animation.json", "dodgeBack");
        // Each line overwrites its field, so calling loadAnimations again reloads from resources,
        // and a file that can no longer be read turns its field back to null.
        dodgeLeft  = loadSingleAnimation("leftdodge.animation.json", "dodgeLeft");
        dodgeRight = loadSingleAnimation("rightdodge.animation.json", "dodgeRight");
        dodgeDuck  = loadSingleAnimation("duckdodge.animation.json", "dodgeDuck");
        parryKick  = loadSingleAnimation("parry_kick.animation.json", "parryKick");

        // フレームパンチ
        flowPunchAnimation = loadSingleAnimation("framepunchflow.animation.json", "flowPunchAnimation");

        // つかみ投げ アニメーション（TPV）
        grabThrowAttacker = loadSingleAnimation("grab_throw_attacker.animation.json", "grabThrowAttacker");
        grabThrowVictim   = loadSingleAnimation("grab_throw_victim.animation.json", "grabThrowVictim");
        throwAnimation = loadSingleAnimation("projection_throw.animation.json", "throwAnimation");
        frameGrabThrowAnimation = loadSingleAnimation("frame_grab_throw.animation.json", "frameGrabThrowAnimation");
        // ハートパンチ
        heartPunchWindup = loadSingleAnimation("heart_punch_windup.animation.json", "heartPunchWindup");
        heartPunchStrike = loadSingleAnimation("heart_punch_strike.animation.json", "heartPunchStrike");
        // 高速衝突（TPV）
        highSpeedCrash = loadSingleAnimation("high_speed_crash.animation.json", "highSpeedCrash");
        // ガード（FPV、アッパースロット）
        flowBlockRaise = loadSingleAnimation("flow_block_raise.animation.json", "flowBlockRaise");
        flowBlockLower = loadSingleAnimation("flow_block_lower.animation.json", "flowBlockLower");
        // 失神（TPV）
        lyingStunned = loadSingleAnimation("lying_stunned.animation.json", "lyingStunned");
        
        

        // These two are played only through startProjectionKickWindup and
        // startProjectionKickStrike, not through setAnimation.
        projectionKickWindup = loadSingleAnimation("projection_kick_windup.animation.json", "projectionKickWindup");
        projectionKickStrike = loadSingleAnimation("projection_kick_strike.animation.json", "projectionKickStrike");
    }

    /**
     * 単一アニメーションJSONファイルを読み込む
     */
    @OnlyIn(Dist.CLIENT)
    private static KeyframeAnimation loadSingleAnimation(String fileName, String name) {
        try {
            // The path starts with a slash, so it is resolved from the classpath root under
            // assets/naoyaaddon/animations/player, not relative to this class's package.
            InputStream is = PlayerAnimations.class.getResourceAsStream(
                "/assets/naoyaaddon/animations/player/" + fileName
            );
            // A missing resource comes back as null rather than as an exception, so it must be
            // checked here before parsing.
            if (is == null) {
                return null;
            }

            // A file may hold several animations; this loader keeps only the first, while
            // loadSingleAnimationByName can pick one by its animation_id.
            List<KeyframeAnimation> anims = AnimationSerializing.deserializeAnimation(is);
            is.close();
            
            // An empty list skips this return and falls through to the final return null.
            if (!anims.isEmpty()) {
                return anims.get(0);
            }
        } catch (Exception e) {
            // アニメーション読み込み失敗は無視（nullを返す）
        }
        // Reached for a file with no animations or when opening or parsing threw.
        return null;
    }

    /**
     * 複数アニメーションを含むJSONファイルから、animation_id が一致するアニメーションを取得する
     * 
     * @param fileName JSONファイル名
     * @param name 識別用の名前
     * @param animationId 探すanimation_id（nullなら先頭を取得）
     */
    @OnlyIn(Dist.CLIENT)
    private static KeyframeAnimation loadSingleAnimationByName(String fileName, String name, String animationId) {
        try {
            InputStream is = PlayerAnimations.class.getResourceAsStream(
                "/assets/naoyaaddon/animations/player/" + fileName
            );
            if (is == null) {
                return null;
            }

            List<KeyframeAnimation> anims = AnimationSerializing.deserializeAnimation(is);
            is.close();
            
            if (anims.isEmpty()) {
                return null;
            }

            // animationId指定がある場合、ファイル内のアニメーションを検索
            if (animationId != null) {
                // Scans in file order, so if two animations share the same id the earlier one
                // wins.
                for (KeyframeAnimation anim : anims) {
                    // animation_id メタデータで識別
                    if (anim.extraData.containsKey("animation_id")) {
                        Object animId = anim.extraData.get("animation_id");
                        // equals is called on the requested String, so a non-String animation_id
                        // value never matches. Example: a file with ids a and b returns the second
                        // entry for animationId b, while animationId c matches nothing and falls
                        // through to the first entry.
                        if (animationId.equals(animId)) {
                            return anim;
                        }
                    }
                }
            }
            
            // デフォルト（指定なし or マッチなし）: 1つめを返す
            return anims.get(0);
        } catch (Exception e) {
            // アニメーション読み込み失敗は無視（nullを返す）
        }
        // Only reached when opening or parsing threw, since every path inside the try returns.
        return null;
    }

    /**
     * プレイヤーにダッシュアニメーションを開始
     * 速度は後から updateDashAnimationSpeed で変更できる
     * 
     * @param player 対象プレイヤー
     * @param speed 初期再生速度
     */
    @OnlyIn(Dist.CLIENT)
    public static void startDashAnimation(AbstractClientPlayer player, float speed) {
        // Without a loaded dash animation nothing starts and no new SpeedModifier is stored.
        if (dashAnimation == null) {
            return;
        }

        try {
            PlayerAnimationAccess.PlayerAssociatedAnimationData animData = 
                PlayerAnimationAccess.getPlayerAssociatedData(player);
            
            if (animData != null) {
                // 既存のメインレイヤーにダッシュレイヤーを設定
                if (animData.get(ANIM_LAYER) instanceof ModifierLayer baseLayer) {
                    // ダッシュ用層を作成
                    ModifierLayer dashLayer = new ModifierLayer();

                    // 速度変更用modifierを作成・保存
                    SpeedModifier speedMod = new SpeedModifier(speed);
                    // Keyed by the player's UUID. A second dash start replaces the entry, so later
                    // updates reach only the newest modifier, not the one in the layer being faded
                    // out.
                    dashSpeedModifiers.put(player.m_20148_(), speedMod);
                    
                    // The modifier sits on the nested dash layer, not on the shared main layer, so
                    // it changes only the dash's playback speed.
                    dashLayer.addModifierLast(speedMod);
                    dashLayer.setAnimation(new KeyframeAnimationPlayer(dashAnimation));
                    
                    // The nested layer itself becomes the main layer's animation, faded in over 3
                    // ticks with linear easing, and it cuts off whatever the main layer was
                    // playing.
                    baseLayer.replaceAnimationWithFade(
                        AbstractFadeModifier.standardFadeIn(3, dev.kosmx.playerAnim.core.util.Ease.LINEAR),
                        dashLayer
                    );
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * プレイヤーのダッシュアニメーション速度を動的に変更
     * 
     * @param player 対象プレイヤー
     * @param motionSpeed モーション速度
     */
    @OnlyIn(Dist.CLIENT)
    public static void updateDashAnimationSpeed(AbstractClientPlayer player, float motionSpeed) {
        // Setting the stored modifier's speed field changes the running dash in place without
        // restarting it. Before any startDashAnimation for this player there is no entry, so the
        // call does nothing.
        SpeedModifier speedMod = dashSpeedModifiers.get(player.m_20148_());
        if (speedMod != null) {
            speedMod.speed = motionSpeed;
        }
    }

    /**
     * プレイヤーに乱打ラッシュアニメーションを開始
     */
    @OnlyIn(Dist.CLIENT)
    public static void startBarrageAnimation(AbstractClientPlayer player) {
        // Plays at normal speed on the main layer, replacing its current animation; a failed load
        // leaves a null field and makes this a no-op.
        setAnimation(player, barrageAnimation);
    }

    /**
     * プレイヤーにアローガントビートダウンアニメーションを開始
     */
    @OnlyIn(Dist.CLIENT)
    public static void startBeatdownAnimation(AbstractClientPlayer player) {
        // Same main-layer path as the barrage, with the same no-op on a null field.
        setAnimation(player, beatdownAnimation);
    }

    /**
     * プレイヤーにビートダウンリアクションアニメーションを開始
     */
    @OnlyIn(Dist.CLIENT)
    public static void startReactionAnimation(AbstractClientPlayer player) {
        setAnimation(player, reactionAnimation);
    }

    /**
     * プレイヤーにフレームパンチアニメーションを開始
     */
    @OnlyIn(Dist.CLIENT)
    public static void startFlowPunchAnimation(AbstractClientPlayer player) {
        setAnimation(player, flowPunchAnimation);
    }

    /**
     * アッパースロット（レイヤー43）にアニメーションをセット
     * @param player 対象プレイヤー
     * @param anim セットするアニメーション（nullなら何もしない）
     * @param isFirstPerson FPV用（true）or TPV用（false）
     */
    private static void setUpperAnimation(AbstractClientPlayer player, KeyframeAnimation anim, boolean isFirstPerson) {
        // A null animation means its file failed to load, and the upper layer is then left as it
        // was.
        if (anim == null) return;
        
        try {
            PlayerAnimationAccess.PlayerAssociatedAnimationData animData = 
                PlayerAnimationAccess.getPlayerAssociatedData(player);
            
            if (animData != null) {
                // Only the upper layer is changed, so a main-layer animation keeps playing
                // alongside it.
                if (animData.get(ANIM_LAYER_UPPER) instanceof ModifierLayer layer) {
                    KeyframeAnimationPlayer animPlayer = new KeyframeAnimationPlayer(anim);
                    // Both callers in this class pass true, so guard animations get VANILLA
                    // first-person mode; false would select THIRD_PERSON_MODEL like the main-layer
                    // paths.
                    if (isFirstPerson) {
                        animPlayer.setFirstPersonMode(dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode.VANILLA);
                    } else {
                        animPlayer.setFirstPersonMode(dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode.THIRD_PERSON_MODEL);
                    }
                    layer.replaceAnimationWithFade(
                        AbstractFadeModifier.standardFadeIn(3, dev.kosmx.playerAnim.core.util.Ease.LINEAR),
                        animPlayer
                    );
                }
            }
        } catch (Exception e) {
            // Unlike the other play methods, failures here print a stack trace instead of being
            // swallowed silently.
            e.printStackTrace();
        }
    }

    /**
     * ガード RAISE アニメーション再生 (FPV, アッパースロット)
     * <pre>既に上げ中なら何もしない。切り替えたゲーム時刻を記録する。</pre>
     */
    @OnlyIn(Dist.CLIENT)
    public static void startFlowBlockRaiseAnimation(AbstractClientPlayer player) {
        // 上げ中は再度の呼び出しを無視（連打防止）
        if (player.getPersistentData().m_128471_("flowBlockRaising")) return;
        
        // The value from m_46467_ on the player's level is stored under lastFlowBlockToggleTick,
        // so each accepted raise leaves its tick in the player's persistent data.
        long gameTime = player.m_9236_().m_46467_();
        player.getPersistentData().m_128356_("lastFlowBlockToggleTick", gameTime);
        // The flag is set before the animation call, so it flips even when flowBlockRaise is null
        // or the upper layer is missing. A second raise is then refused until a lower or
        // clearUpperAnimation resets the flag.
        player.getPersistentData().m_128379_("flowBlockRaising", true);
        
        setUpperAnimation(player, flowBlockRaise, true);
    }

    /**
     * ガード LOWER アニメーション再生 (FPV, アッパースロット)
     * <pre>RAISE中のみ受け付ける</pre>
     */
    @OnlyIn(Dist.CLIENT)
    public static void startFlowBlockLowerAnimation(AbstractClientPlayer player) {
        // 上がっていない状態では下げアニメを流さない
        if (!player.getPersistentData().m_128471_("flowBlockRaising")) return;
        
        // Stores the toggle tick the same way as the raise, so both directions update
        // lastFlowBlockToggleTick.
        long gameTime = player.m_9236_().m_46467_();
        player.getPersistentData().m_128356_("lastFlowBlockToggleTick", gameTime);
        // Clearing the flag lets the next raise through. For example, the call sequence raise,
        // raise, lower, lower plays only the first raise and the first lower.
        player.getPersistentData().m_128379_("flowBlockRaising", false);
        
        setUpperAnimation(player, flowBlockLower, true);
    }

    /**
     * アッパースロットのアニメーションをクリア
     */
    @OnlyIn(Dist.CLIENT)
    public static void clearUpperAnimation(AbstractClientPlayer player) {
        // ガード中フラグも同期クリア
        player.getPersistentData().m_128379_("flowBlockRaising", false);
        // The flag is cleared before the layer lookup and regardless of its result, so the guard
        // state resets even if the fade-out cannot run.
        try {
            PlayerAnimationAccess.PlayerAssociatedAnimationData animData = 
                PlayerAnimationAccess.getPlayerAssociatedData(player);
            if (animData != null) {
                if (animData.get(ANIM_LAYER_UPPER) instanceof ModifierLayer layer) {
                    // Swapping in null fades the upper layer to nothing over 5 ticks; the main
                    // layer keeps playing.
                    layer.replaceAnimationWithFade(
                        AbstractFadeModifier.standardFadeIn(5, dev.kosmx.playerAnim.core.util.Ease.LINEAR),
                        null
                    );
                }
            }
        } catch (Exception e) {}
    }

    /**
     * 投げる側のアニメーションを開始
     * @param player 対象プレイヤー
     * @param speed アニメーション再生速度（1.0で通常速度、2.0で2倍速）
     */
    @OnlyIn(Dist.CLIENT)
    public static void startGrabThrowAttackerAnimation(AbstractClientPlayer player, float speed) {
        // The speed goes into a fresh SpeedModifier that is not stored, so unlike the dash it
        // cannot be changed after the start.
        setAnimationWithSpeed(player, grabThrowAttacker, speed);
    }

    /**
     * 投げられる側のアニメーションを開始
     *
     * @param player 対象プレイヤー
     * @param speed アニメーション再生速度（1.0で通常速度、2.0で2倍速）
     */
    @OnlyIn(Dist.CLIENT)
    public static void startGrabThrowVictimAnimation(AbstractClientPlayer player, float speed) {
        // Takes the same speed path as the attacker but on the victim's own main layer, so a throw
        // needs one call for each of the two players.
        setAnimationWithSpeed(player, grabThrowVictim, speed);
    }

    /**
     * 投げアニメーションを開始（TPV）
     *
     * @param player 対象プレイヤー
     */
    @OnlyIn(Dist.CLIENT)
    public static void startThrowAnimation(AbstractClientPlayer player) {
        // Fixed normal speed, since setAnimation adds no SpeedModifier.
        setAnimation(player, throwAnimation);
    }

    /**
     * フレームつかみ投げアニメーション開始
     *
     * @param player 対象プレイヤー
     */
    @OnlyIn(Dist.CLIENT)
    public static void startFrameGrabThrowAnimation(AbstractClientPlayer player) {
        setAnimation(player, frameGrabThrowAnimation);
    }

    /**
     * 高速衝突アニメーション開始（TPV）
     * @param player 対象プレイヤー
     * @param speed アニメーション再生速度（1.0で通常速度）
     */
    @OnlyIn(Dist.CLIENT)
    public static void startHighSpeedCrashAnimation(AbstractClientPlayer player, float speed) {
        // Same nested speed path as the grab throw, on the main layer.
        setAnimationWithSpeed(player, highSpeedCrash, speed);
    }

    /**
     * 失神アニメーション開始（TPV、寝そべって放心中のポーズ）
     */
    @OnlyIn(Dist.CLIENT)
    public static void startLyingStunnedAnimation(AbstractClientPlayer player) {
        setAnimation(player, lyingStunned);
    }

    /**
     * 回避アニメーション開始
     * @param player 対象プレイヤー
     * @param direction 0=バック（デフォルト）, 1=右, 2=左, 3=しゃがみ, 4=パリィキック
     */
    @OnlyIn(Dist.CLIENT)
    public static void startDodgeAnimation(AbstractClientPlayer player, int direction) {
        // Any value outside 1 to 4, such as 0, 5 or -1, falls to default and plays dodgeBack.
        KeyframeAnimation anim = switch (direction) {
            case 1 -> dodgeRight;
            case 2 -> dodgeLeft;
            case 3 -> dodgeDuck;
            case 4 -> parryKick;
            default -> dodgeBack;
        };
        // If the chosen field is null, nothing plays; there is no fallback to another direction.
        setAnimation(player, anim);
    }

    /**
     * アニメーションを再生（三人称モデル）
     */
    @OnlyIn(Dist.CLIENT)
    private static void setAnimation(AbstractClientPlayer player, KeyframeAnimation anim) {
        if (anim == null) return;
        
        try {
            PlayerAnimationAccess.PlayerAssociatedAnimationData animData = 
                PlayerAnimationAccess.getPlayerAssociatedData(player);
            
            if (animData != null) {
                if (animData.get(ANIM_LAYER) instanceof ModifierLayer layer) {
                    KeyframeAnimationPlayer animPlayer = new KeyframeAnimationPlayer(anim);
                    // The main-layer paths in this class use THIRD_PERSON_MODEL, except the dash,
                    // which sets no first-person mode.
                    animPlayer.setFirstPersonMode(dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode.THIRD_PERSON_MODEL);
                    // The layer's current animation is replaced, so any main-layer start cuts off
                    // the previous one, including a running dash, after a 3-tick linear fade.
                    layer.replaceAnimationWithFade(
                        AbstractFadeModifier.standardFadeIn(3, dev.kosmx.playerAnim.core.util.Ease.LINEAR),
                        animPlayer
                    );
                }
            }
        } catch (Exception e) {}
    }

    /**
     * projection_kick_windup 再生（TPV、メインレイヤー）
     */
    @OnlyIn(Dist.CLIENT)
    public static void startProjectionKickWindup(AbstractClientPlayer player) {
        // Same steps and 3-tick fade as setAnimation, with the field read directly.
        if (projectionKickWindup == null) return;
        
        try {
            PlayerAnimationAccess.PlayerAssociatedAnimationData animData = 
                PlayerAnimationAccess.getPlayerAssociatedData(player);
            
            if (animData != null) {
                if (animData.get(ANIM_LAYER) instanceof ModifierLayer layer) {
                    KeyframeAnimationPlayer animPlayer = new KeyframeAnimationPlayer(projectionKickWindup);
                    animPlayer.setFirstPersonMode(dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode.THIRD_PERSON_MODEL);
                    layer.replaceAnimationWithFade(
                        AbstractFadeModifier.standardFadeIn(3, dev.kosmx.playerAnim.core.util.Ease.LINEAR),
                        animPlayer
                    );
                }
            }
        } catch (Exception e) {}
    }

    /**
     * projection_kick_strike 再生（TPV、メインレイヤー）
     */
    @OnlyIn(Dist.CLIENT)
    public static void startProjectionKickStrike(AbstractClientPlayer player) {
        if (projectionKickStrike == null) return;
        
        try {
            PlayerAnimationAccess.PlayerAssociatedAnimationData animData = 
                PlayerAnimationAccess.getPlayerAssociatedData(player);
            
            if (animData != null) {
                if (animData.get(ANIM_LAYER) instanceof ModifierLayer layer) {
                    KeyframeAnimationPlayer animPlayer = new KeyframeAnimationPlayer(projectionKickStrike);
                    animPlayer.setFirstPersonMode(dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode.THIRD_PERSON_MODEL);
                    // The strike fades in over 5 ticks, longer than the 3 ticks used for the
                    // windup.
                    layer.replaceAnimationWithFade(
                        AbstractFadeModifier.standardFadeIn(5, dev.kosmx.playerAnim.core.util.Ease.LINEAR),
                        animPlayer
                    );
                }
            }
        } catch (Exception e) {}
    }

    /**
     * アニメーションを指定速度で再生
     * @param player 対象プレイヤー
     * @param anim アニメーション
     * @param speed 再生速度（1.0で通常速度、2.0で2倍速）
     */
    @OnlyIn(Dist.CLIENT)
    private static void setAnimationWithSpeed(AbstractClientPlayer player, KeyframeAnimation anim, float speed) {
        if (anim == null) return;
        
        try {
            PlayerAnimationAccess.PlayerAssociatedAnimationData animData = 
                PlayerAnimationAccess.getPlayerAssociatedData(player);
            
            if (animData != null) {
                if (animData.get(ANIM_LAYER) instanceof ModifierLayer layer) {
                    // SpeedModifier を一時的なレイヤーに追加して速度を制御
                    ModifierLayer speedLayer = new ModifierLayer();
                    // A new nested layer per call carries its own SpeedModifier, so the speed
                    // applies only to this animation. Per the doc comment, 1.0 is normal and 2.0
                    // is double speed.
                    speedLayer.addModifierLast(new SpeedModifier(speed));
                    KeyframeAnimationPlayer animPlayer = new KeyframeAnimationPlayer(anim);
                    animPlayer.setFirstPersonMode(dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode.THIRD_PERSON_MODEL);
                    // The animation goes into the nested layer, and the nested layer, not the
                    // animation, is handed to the main layer.
                    speedLayer.setAnimation(animPlayer);
                    layer.replaceAnimationWithFade(
                        AbstractFadeModifier.standardFadeIn(3, dev.kosmx.playerAnim.core.util.Ease.LINEAR),
                        speedLayer
                    );
                }
            }
        } catch (Exception e) {}
    }

    /**
     * ハートパンチ アニメーション再生（アッパースロット）
     * <pre>stage=0: ため（heartPunchWindup）
     * stage=1: 突き出し（heartPunchStrike）
     * stage=2: アッパースロットクリア</pre>
     */
    @OnlyIn(Dist.CLIENT)
    public static void playHeartPunch(AbstractClientPlayer player, int stage) {
        try {
            // Stage 2 only fades the upper layer to nothing over 2 ticks and then returns.
            if (stage == 2) {
                var animDataClear = dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess.getPlayerAssociatedData(player);
                if (animDataClear != null && animDataClear.get(ANIM_LAYER_UPPER) instanceof dev.kosmx.playerAnim.api.layered.ModifierLayer upperLayer) {
                    upperLayer.replaceAnimationWithFade(
                        dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier.standardFadeIn(2, dev.kosmx.playerAnim.core.util.Ease.LINEAR),
                        null
                    );
                }
                return;
            }
            // Any stage other than 0 and 2, for example 1 or 7, selects the strike.
            KeyframeAnimation anim = (stage == 0) ? heartPunchWindup : heartPunchStrike;
            if (anim == null) return;
            var animData = dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess.getPlayerAssociatedData(player);
            if (animData != null && animData.get(ANIM_LAYER_UPPER) instanceof dev.kosmx.playerAnim.api.layered.ModifierLayer upperLayer) {
                var animPlayer = new dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer(anim);
                // Heart punch uses third-person model mode on the same upper layer the guard uses,
                // so either replaces the other's animation. The flowBlockRaising flag is not
                // changed here.
                animPlayer.setFirstPersonMode(dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode.THIRD_PERSON_MODEL);
                // A 2-tick fade, shorter than the 3 ticks used by the other play paths.
                upperLayer.replaceAnimationWithFade(
                    dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier.standardFadeIn(2, dev.kosmx.playerAnim.core.util.Ease.LINEAR),
                    animPlayer
                );
            }
        } catch (Exception ignored) {}
    }

    /**
     * プレイヤーからアニメーションを停止
     */
    @OnlyIn(Dist.CLIENT)
    public static void stopAnimation(AbstractClientPlayer player) {
        try {
            PlayerAnimationAccess.PlayerAssociatedAnimationData animData = 
                PlayerAnimationAccess.getPlayerAssociatedData(player);
            
            if (animData != null) {
                // Only the main layer fades out, over 3 ticks. The upper layer keeps playing until
                // clearUpperAnimation or playHeartPunch with stage 2 empties it.
                if (animData.get(ANIM_LAYER) instanceof ModifierLayer layer) {
                    layer.replaceAnimationWithFade(
                        AbstractFadeModifier.standardFadeIn(3, dev.kosmx.playerAnim.core.util.Ease.LINEAR),
                        null
                    );
                }
            }
        } catch (Exception e) {}
    }
}
