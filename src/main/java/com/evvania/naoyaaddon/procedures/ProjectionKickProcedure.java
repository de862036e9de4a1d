/*
 * Runs a targeted dash-kick as a two-stage, server-side state machine kept in the player's
 * persistent NBT. execute picks the best-scoring other entity from a search box grown by RANGE
 * around the player, then spends 25 cursed energy and sets cooldown 114. If combo conditions hold,
 * it hands off to StarBlitzProcedure; otherwise it records the start position and target id and
 * raises projectionKickActive. tick must then run every tick: it moves the player toward the
 * target over three ticks and calls finishExecution to land the hit. It then holds the player
 * still for seven strike ticks, after which endExecution clears the flags.
 */
package com.evvania.naoyaaddon.procedures;

import com.evvania.naoyaaddon.NaoyaAddon;
import com.evvania.naoyaaddon.network.NaoyaAddonVariables;
import com.evvania.naoyaaddon.network.PlayProjectionKickPacket;

import java.text.DecimalFormat;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 「投影キック」を実行する
 *
 * - 範囲内の対象から、視線方向との正面度と距離のスコアが最も良いものを選ぶ
 *   （対象なしなら不発）
 * - コンボ中ならスターブリッツへ移行する
 * - それ以外は3tickで開始位置から対象へ線形に接近し、接近後に対象へダメージと吹き飛ばしを与える
 */
public class ProjectionKickProcedure {

    // 最大索敵距離
    private static final double RANGE = 24.0D;
    // 接近に使うtick数（3 = 150ms）
    private static final int DASH_TICKS = 3;
    
    // 消費呪力
    private static final double COST = 25.0D;

    // x,y,z: 未使用
    public static void execute(LevelAccessor world, double x, double y, double z, Entity sourceentity) {
        if (sourceentity == null) return;
        if (!(sourceentity instanceof Player player)) return;
        if (world.m_5776_()) return;

        final CompoundTag persistentData = player.getPersistentData();

        // 再実行防止
        if (persistentData.m_128471_("projectionKickActive"))  return;

        // クールダウン中なら無視
        if (SetAbilityCooldownProcedure.isOnCooldown(player, 114))  return;

        // now is compared with lastDashTime further down to detect a dash within the previous 15
        // ticks.
        long now = world.m_6106_().m_6793_();
        
        double currentCE = 0;
        
        
        // Cursed energy is read as text printed by a datapack command; text that does not parse as
        // a number counts as 0, which always fails the 25-point check below.
        try {
            currentCE = Double.parseDouble(BarrageProcedure.getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s CursedEnegry").trim());
        } catch (NumberFormatException _ex) {
            currentCE = 0;
        }
        
        // CEが足りないなら処理しない
        if(currentCE < COST){
        	// Too little energy only shows a message; no cooldown or state is set, so the player
        	// can retry at once.
        	BarrageProcedure.runCommand(player, "/title @s actionbar {\"text\":\"Not enough cursed energy!\",\"color\":\"red\"}");
        	return;
        }
        
        

        Vec3 look = player.m_20154_();
        AABB range = player.m_20191_().m_82400_(RANGE);

        // Candidates exclude the caster itself; with no candidates the method returns before any
        // cost is paid.
        List<LivingEntity> targets = world.m_6443_(LivingEntity.class, range,
                e -> e != player && e.m_6084_());
        if (targets.isEmpty()) return;

        // 「発動時の視線方向にもっとも近い対象」を正面優先で選ぶ
        // ただし、コンボフラグ中は正面判定による除外を行わない
        LivingEntity best = null;
        // Starting at Double.MAX_VALUE lets the first passing candidate always take best; if every
        // candidate fails the cone test, best stays null and the cast ends with no cost.
        double bestScore = Double.MAX_VALUE;
        
        for (LivingEntity candidate : targets) {
            // 目の位置から対象中心への方向
            Vec3 toTarget = candidate.m_20191_().m_82399_()
            	    .m_82546_(player.m_146892_())
            	    .m_82541_();
            
            
            // 視線との内積（1に近いほど正面）
            double align = look.m_82526_(toTarget);

            
            // ---- コンボフラグ ----
            boolean comboFlag = persistentData.m_128471_("starBlitzComboFlag");

            // Without the combo flag a candidate must lie in the narrow cone where the dot product
            // is at least 0.92; with it, targets beside or behind the player can still be chosen.
            if (!comboFlag) {
                // 正面から外れた対象は除外
                if (align < 0.92D) continue;
            }

            // 正面度と距離のスコア（小さいほど優先）
            double score = (1.0D - align) * 1000.0D
            	         + player.m_20270_(candidate);
            
            // Alignment dominates distance: align 0.96 at 10 blocks scores 40 + 10 = 50, while
            // align 0.99 at 20 blocks scores 10 + 20 = 30 and wins; the strict comparison keeps
            // the earlier candidate on a tie.
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }

        // 対象がいれば発動
        if (best != null) {
        	
        	// ---- LastHit判定 ----
        	final long lastDashTime = persistentData.m_128454_("lastDashTime");
            final boolean inCombo = persistentData.m_128471_("burstDashExecutionActive");
            final boolean comboFlag = persistentData.m_128471_("starBlitzComboFlag");

            // Example: now = 1000 and lastDashTime = 990 gives 10 <= 15, so the kick becomes a
            // star blitz even with both combo flags off.
            final long Interval = 15;

            // コンボ中ならスターブリッツへ移行
            if (inCombo || comboFlag || (now - lastDashTime) <= Interval) {

                // コンボ関連フラグを解除
                persistentData.m_128379_("starBlitzComboFlag", false);
                // Clearing the combo flags before starting star blitz keeps the same flags from
                // routing the next cast into star blitz again.
                persistentData.m_128379_("burstDashExecutionActive", false);
                persistentData.m_128379_("starBlitzComboQueued", false);
                
             // --- CursedEnergy consumption ---
                BarrageProcedure.runCommand(player,
                        "/cursedfate Addon AddCursedEnergy @s -" + new DecimalFormat("#").format(COST));

                // --- CoolDown Setup ---
                SetAbilityCooldownProcedure.setCooldownForAbility(player, 114, 22);

                // --- Execute star blitz ---
                StarBlitzProcedure.start(world, (ServerPlayer) player, best);

                // Both branches charge COST through a command where DecimalFormat("#") renders
                // 25.0 as "25", giving "-25"; this branch returns before any dash state is
                // written, so tick stays idle for this cast.
                return;
            }
        	
        	
        	// --- CursedEnergy consumption ---
            BarrageProcedure.runCommand(player,
                    "/cursedfate Addon AddCursedEnergy @s -" + new DecimalFormat("#").format(COST));

            // --- CoolDown Setup ---
            SetAbilityCooldownProcedure.setCooldownForAbility(player, 114, 22);

        	// 歩法連携クリーンアップ
        	if(persistentData.m_128471_("projectionDashing")) {
                // ダッシュ状態を解除する
                persistentData.m_128379_("projectionDashing", false);
                
                // Cost and cooldown are already applied here, before the dash starts; the dash
                // flag is mirrored into the capability and synced so the client also sees the dash
                // end.
                player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
                	NaoyaAddonVariables.PlayerVariables vars = capability;
                	vars.ProjectionDashing = false;
                	vars.syncPlayerVariables(player); // クライアントへ同期
                });
                
                // 移動速度上昇を消去
                player.m_21195_(MobEffects.f_19596_);
                
                // ステップアップ(高さ自動補正)を消去
                
                    // UUIDで該当の修飾子を削除
                    net.minecraft.world.entity.ai.attributes.AttributeInstance instance = player.m_21051_(
                    		net.minecraftforge.common.ForgeMod.STEP_HEIGHT_ADDITION.get());
                    // The attribute instance may be absent, so the modifier removal by its fixed
                    // UUID is guarded.
                    if (instance != null)
                        instance.m_22120_(
                            UUID.fromString("d8a3e9b1-7c2a-4f5b-8d1e-2a9c4b6d8f0e")
                        );
                    
            }

            // 実行状態をセット
            persistentData.m_128379_("projectionKickActive", true);
            // These keys are the whole dash state read by tick: the counter starts at 0, the
            // target is kept as an id and looked up again each tick, and the start position is
            // fixed so interpolation runs from the cast point, not from the moving player.
            persistentData.m_128356_("lastProjectionKickTime", world.m_6106_().m_6793_());
            persistentData.m_128405_("projectionKickTick", 0);
            persistentData.m_128405_("projectionKickTarget", best.m_19879_());
            persistentData.m_128347_("projectionKickStartX", player.m_20185_());
            persistentData.m_128347_("projectionKickStartY", player.m_20186_());
            persistentData.m_128347_("projectionKickStartZ", player.m_20189_());
            
            // 接近開始を通知
            NaoyaAddon.PACKET_HANDLER.send(
                net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF
                    .with(() -> (ServerPlayer) player),
                new PlayProjectionKickPacket(
                    player.m_19879_(), 0
                )
            );   
        }
    }

    // 毎tick呼ばれる。projectionKickActive中だけ仕事する
    public static void tick(LevelAccessor world, Entity entity) {

        if (!(entity instanceof ServerPlayer player)) return;
        CompoundTag data = player.getPersistentData();
        
        // --- 非アクティブなら状態を解除して終了 ---
        if (!data.m_128471_("projectionKickActive")) {
        	// Players with no active kick pass through endExecution on every call, which only
        	// rewrites both flags to false.
        	endExecution(player, data);
            return;
        }

        // The target is looked up by id only on a ServerLevel; otherwise it stays null and the
        // dash ends below, unless the strike phase is running.
        int targetId = data.m_128451_("projectionKickTarget");
        Entity targetEntity = null;
        if (world instanceof ServerLevel sl) {
            targetEntity = sl.m_6815_(targetId);
        }

        // --- 命中後の硬直処理
        if (data.m_128471_("projectionKickStrikeActive")) {

        	// カウンターの増加
            int strikeTick = data.m_128451_("projectionKickStrikeTick");
            // The strike phase is checked before the target, so the freeze lasts its full length
            // even if the kick killed the target; velocity is zeroed on each call, and the seventh
            // call after the hit ends the kick.
            strikeTick++;
            data.m_128405_("projectionKickStrikeTick", strikeTick);
            
            // 硬直中は動作不能
            player.m_20334_(0, 0, 0);
            player.f_19812_ = true;

            // 7tick経過したら後片付け
            if (strikeTick >= 7) {
                endExecution(player, data);
            }
            return;
        }
        
        // ターゲットがいない・死亡している場合は停止
        if (!(targetEntity instanceof LivingEntity target) || !target.m_6084_()) {
            endExecution(player, data);
            return;
        }
        

        // The counter reads 1, 2, 3 on successive dash calls; only the next execute resets it.
        int tick = data.m_128451_("projectionKickTick");
        tick++;
        data.m_128405_("projectionKickTick", tick);
        
        // プレイヤーの位置に投影フレームを生成
        if (world instanceof ServerLevel serverWorld) {
            // One frame entity is spawned per dash tick at the player's position before this
            // tick's move, tagged with the tick as its index.
            com.evvania.naoyaaddon.entity.ProjectionFrameEntity frame =
                new com.evvania.naoyaaddon.entity.ProjectionFrameEntity(
                    com.evvania.naoyaaddon.entity.ModEntities.PROJECTION_FRAME.get(),
                    serverWorld
                );
            frame.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
            frame.setOwnerId(player.m_19879_());

            // プレイヤーと反対向きにする
            frame.setOwnerRot(player.m_146908_() + 180.0F, 0.0F);
            frame.setFrameIndex(tick); // 接近何tick目のフレームか

            serverWorld.m_7967_(frame);
        }

        // 接近の補間（tick/DASH_TICKS の進行度で開始位置→対象へ線形移動）
        double sx = data.m_128459_("projectionKickStartX");
        double sy = data.m_128459_("projectionKickStartY");
        double sz = data.m_128459_("projectionKickStartZ");
        double tx = target.m_20185_();
        double ty = target.m_20186_();
        double tz = target.m_20189_();

        // Progress is tick / DASH_TICKS clamped to 1: with start x 0 and target x 9 the player is
        // placed at 3, 6 and 9; the target is re-read each tick, so the endpoint follows a moving
        // target.
        double p = (double) tick / (double) DASH_TICKS;
        if (p > 1.0D) p = 1.0D;

        // 接近中の移動計算（壁判定付き）
        double nx = sx + (tx - sx) * p;
        double ny = sy + (ty - sy) * p;
        double nz = sz + (tz - sz) * p;

        // 現在地 → 移動先の間に壁がないか ClipContext で確認する
        Vec3 currentPos = player.m_20182_().m_82520_(0, player.m_20206_() / 2.0F, 0);
        Vec3 nextPos = new Vec3(nx, ny + player.m_20206_() / 2.0F, nz);

        net.minecraft.world.level.ClipContext clipContext = new net.minecraft.world.level.ClipContext(
            currentPos,
            nextPos,
            net.minecraft.world.level.ClipContext.Block.COLLIDER, // コライダー判定
            net.minecraft.world.level.ClipContext.Fluid.NONE,
            player
        );

        BlockHitResult hitResult = player.m_9236_().m_45547_(clipContext);

        // On a block hit the player is placed at the hit point lowered by half its height, undoing
        // the raise, and the strike is tried from there; finishExecution drops it if the target is
        // more than 3.5 away.
        if (hitResult.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
            // 壁があればそこで停止
            Vec3 hitPos = hitResult.m_82450_();
            player.m_6021_(
                hitPos.f_82479_,
                hitPos.f_82480_ - player.m_20206_() / 2.0F,
                hitPos.f_82481_
            );

            // 接近打止め → finishExecution へ
            finishExecution(world, player, target, data);
            return;
        }

        // 壁がなければ通常補間位置
        player.m_6021_(nx, ny, nz);

        // 対象から2.5未満に達するか、接近tick数を使い切ったら接敵
        double dist = player.m_20270_(target);
        // The strike fires once within 2.5 or on the third tick; at tick 3 progress is 1, so the
        // player already stands on the target's coordinates.
        if (dist < 2.5D || tick >= DASH_TICKS) {
            finishExecution(world, player, target, data);
        }
    }

    // 対象直前で停止 → 即時ヒットさせて後片付け
    private static void finishExecution(LevelAccessor world, ServerPlayer player,
                                        LivingEntity target, CompoundTag data) {
        // 停止後、対象から離れすぎていれば中断
        if (player.m_20270_(target) > 3.5D) {
            // A stop farther than 3.5 from the target ends the kick with no damage; energy and
            // cooldown spent in execute are not returned.
            endExecution(player, data);
            return;
        }
        
        final boolean flow = com.evvania.naoyaaddon.procedures.DodgeProcedure.hasFlow(player);
        final boolean inFrame = target.getPersistentData().m_128471_("inFrame");

        // manipOut is the datapack Output capped at 150 and is stored on the target only in the
        // Flow branch; both branches deal the same punchDamage built from base 10.
        double manipOut = Math.min(BarrageProcedure.parseDouble(BarrageProcedure.getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s Output")), 150.0);
        float punchDamage = com.evvania.naoyaaddon.procedures.FramePunchProcedure.getArmorPiercingDamage(10.0F, player, target);

        // Flow adds look x and z times 4.8 with 0.30 upward and marks the target as a thrown
        // projectile owned by this player; without Flow it adds 3.2 horizontally and 0.60 upward;
        // both add to the target's existing velocity.
        if (flow) {
            target.m_6469_(player.m_269291_().m_269075_(player), punchDamage);
            target.getPersistentData().m_128379_("followUpKickShatter", true);
            com.evvania.naoyaaddon.procedures.FramePunchProcedure.instantFrameAndShatter(player, target);
            Vec3 look = player.m_20154_();
            target.m_20256_(target.m_20184_().m_82520_(look.f_82479_ * 4.8D, 0.30D, look.f_82481_ * 4.8D));
            target.f_19864_ = true;
            // 投げ飛ばし状態としてマーク
            target.getPersistentData().m_128379_("flowThrownProjectile", true);
            target.getPersistentData().m_128405_("flowThrownTicks", 0);
            target.getPersistentData().m_128405_("flowOwnerId", player.m_19879_());
            target.getPersistentData().m_128347_("grabThrowOutput", manipOut);
        } else {
            target.m_6469_(player.m_269291_().m_269075_(player), punchDamage);
            Vec3 look = player.m_20154_();
        target.m_20256_(target.m_20184_().m_82520_(look.f_82479_ * 3.2D, 0.60D, look.f_82481_ * 3.2D));
        target.f_19864_ = true;
        }

        world.m_5594_(null, target.m_20183_(),
            SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 1.2F);

        // 硬直フラグを立てて、次tickから硬直処理に進める
        data.m_128379_("projectionKickStrikeActive", true);
        // Setting the strike flag and zeroing its counter hands control to the strike branch of
        // tick on the next call.
        data.m_128405_("projectionKickStrikeTick", 0);
        
        // 命中を通知
        NaoyaAddon.PACKET_HANDLER.send(
            net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF
                .with(() -> player),
            new PlayProjectionKickPacket(
                player.m_19879_(), 1
            )
        );
    }

    // 状態フラグ解除だけ（位置はそのまま）
    private static void endExecution(ServerPlayer player, CompoundTag data) {
        // Only the two flags are cleared; the target id, tick counter and start position stay in
        // NBT until the next execute overwrites them.
        data.m_128379_("projectionKickActive", false);
        data.m_128379_("projectionKickStrikeActive", false);
    }
}
