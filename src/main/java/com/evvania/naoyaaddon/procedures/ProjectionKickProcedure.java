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
        if (world.isClientSide()) return;

        final CompoundTag persistentData = player.getPersistentData();

        // 再実行防止
        if (persistentData.getBoolean("projectionKickActive"))  return;

        // クールダウン中なら無視
        if (SetAbilityCooldownProcedure.isOnCooldown(player, 114))  return;

        long now = world.getLevelData().getGameTime();
        
        double costCE = 0;
        
        
        try {
            costCE = Double.parseDouble(BarrageProcedure.getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s CursedEnegry").trim());
        } catch (NumberFormatException _ex) {
            costCE = 0;
        }
        
        // CEが足りないなら処理しない
        if(costCE < COST){
        	BarrageProcedure.runCommand(player, "/title @s actionbar {\"text\":\"Not enough cursed energy!\",\"color\":\"red\"}");
        	return;
        }
        
        

        Vec3 look = player.getLookAngle();
        AABB range = player.getBoundingBox().inflate(RANGE);

        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, range,
                e -> e != player && e.isAlive());
        if (targets.isEmpty()) return;

        // 「発動時の視線方向にもっとも近い対象」を正面優先で選ぶ
        // ただし、コンボフラグ中は正面判定による除外を行わない
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        
        for (LivingEntity candidate : targets) {
            // 目の位置から対象中心への方向
            Vec3 toTarget = candidate.getBoundingBox().getCenter()
            	    .subtract(player.getEyePosition())
            	    .normalize();
            
            
            // 視線との内積（1に近いほど正面）
            double align = look.dot(toTarget);

            
            // ---- コンボフラグ ----
            boolean hasLast = persistentData.getBoolean("starBlitzComboFlag");

            if (!hasLast) {
                // 正面から外れた対象は除外
                if (align < 0.92D) continue;
            }

            // 正面度と距離のスコア（小さいほど優先）
            double score = (1.0D - align) * 1000.0D
            	         + player.distanceTo(candidate);
            
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }

        // 対象がいれば発動
        if (best != null) {
        	
        	// ---- LastHit判定 ----
        	final long lastHit = persistentData.getLong("lastDashTime");
            final boolean inCombo = persistentData.getBoolean("burstDashExecutionActive");
            final boolean hasLast = persistentData.getBoolean("starBlitzComboFlag");

            final long Interval = 15;

            // コンボ中ならスターブリッツへ移行
            if (inCombo || hasLast || (now - lastHit) <= Interval) {

                // コンボ関連フラグを解除
                persistentData.putBoolean("starBlitzComboFlag", false);
                persistentData.putBoolean("burstDashExecutionActive", false);
                persistentData.putBoolean("starBlitzComboQueued", false);
                
             // --- CursedEnergy consumption ---
                BarrageProcedure.runCommand(player,
                        "/cursedfate Addon AddCursedEnergy @s -" + new DecimalFormat("#").format(COST));

                // --- CoolDown Setup ---
                SetAbilityCooldownProcedure.setCooldownForAbility(player, 114, 22);

                // --- Execute star blitz ---
                StarBlitzProcedure.start(world, (ServerPlayer) player, best);

                return;
            }
        	
        	
        	// --- CursedEnergy consumption ---
            BarrageProcedure.runCommand(player,
                    "/cursedfate Addon AddCursedEnergy @s -" + new DecimalFormat("#").format(COST));

            // --- CoolDown Setup ---
            SetAbilityCooldownProcedure.setCooldownForAbility(player, 114, 22);

        	// 歩法連携クリーンアップ
        	if(persistentData.getBoolean("projectionDashing")) {
                // ダッシュ状態を解除する
                persistentData.putBoolean("projectionDashing", false);
                
                player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
                	NaoyaAddonVariables.PlayerVariables vars = (NaoyaAddonVariables.PlayerVariables) capability;
                	vars.ProjectionDashing = false;
                	vars.syncPlayerVariables(player); // クライアントへ同期
                });
                
                // 移動速度上昇を消去
                player.removeEffect(MobEffects.MOVEMENT_SPEED);
                
                // ステップアップ(高さ自動補正)を消去
                
                    // UUIDで該当の修飾子を削除
                    net.minecraft.world.entity.ai.attributes.AttributeInstance instance = player.getAttribute(
                    		net.minecraftforge.common.ForgeMod.STEP_HEIGHT_ADDITION.get());
                    if (instance != null)
                        instance.removeModifier(
                            UUID.fromString("d8a3e9b1-7c2a-4f5b-8d1e-2a9c4b6d8f0e")
                        );
                    
            }

            // 実行状態をセット
            persistentData.putBoolean("projectionKickActive", true);
            persistentData.putLong("lastProjectionKickTime", world.getLevelData().getGameTime());
            persistentData.putInt("projectionKickTick", 0);
            persistentData.putInt("projectionKickTarget", best.getId());
            persistentData.putDouble("projectionKickStartX", player.getX());
            persistentData.putDouble("projectionKickStartY", player.getY());
            persistentData.putDouble("projectionKickStartZ", player.getZ());
            
            // 接近開始を通知
            NaoyaAddon.PACKET_HANDLER.send(
                net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF
                    .with(() -> (ServerPlayer) player),
                new PlayProjectionKickPacket(
                    player.getId(), 0
                )
            );   
        }
    }

    // 毎tick呼ばれる。projectionKickActive中だけ仕事する
    public static void tick(LevelAccessor world, Entity entity) {

        if (!(entity instanceof ServerPlayer player)) return;
        CompoundTag data = player.getPersistentData();
        
        // --- 非アクティブなら状態を解除して終了 ---
        if (!data.getBoolean("projectionKickActive")) {
        	endExecution(player, data);
            return;
        }

        int targetId = data.getInt("projectionKickTarget");
        Entity targetEntity = null;
        if (world instanceof ServerLevel sl) {
            targetEntity = sl.getEntity(targetId);
        }

        // --- 命中後の硬直処理
        if (data.getBoolean("projectionKickStrikeActive")) {

        	// カウンターの増加
            int strikeTick = data.getInt("projectionKickStrikeTick");
            strikeTick++;
            data.putInt("projectionKickStrikeTick", strikeTick);
            
            // 硬直中は動作不能
            player.setDeltaMovement(0, 0, 0);
            player.hasImpulse = true;

            // 7tick経過したら後片付け
            if (strikeTick >= 7) {
                endExecution(player, data);
            }
            return;
        }
        
        // ターゲットがいない・死亡している場合は停止
        if (!(targetEntity instanceof LivingEntity target) || !target.isAlive()) {
            endExecution(player, data);
            return;
        }
        

        int tick = data.getInt("projectionKickTick");
        tick++;
        data.putInt("projectionKickTick", tick);
        
        // プレイヤーの位置に投影フレームを生成
        if (world instanceof ServerLevel serverWorld) {
            com.evvania.naoyaaddon.entity.ProjectionFrameEntity frame =
                new com.evvania.naoyaaddon.entity.ProjectionFrameEntity(
                    com.evvania.naoyaaddon.entity.ModEntities.PROJECTION_FRAME.get(),
                    serverWorld
                );
            frame.setPos(player.getX(), player.getY(), player.getZ());
            frame.setOwnerId(player.getId());

            // プレイヤーと反対向きにする
            frame.setOwnerRot(player.getYRot() + 180.0F, 0.0F);
            frame.setFrameIndex(tick); // 接近何tick目のフレームか

            serverWorld.addFreshEntity(frame);
        }

        // 接近の補間（tick/DASH_TICKS の進行度で開始位置→対象へ線形移動）
        double sx = data.getDouble("projectionKickStartX");
        double sy = data.getDouble("projectionKickStartY");
        double sz = data.getDouble("projectionKickStartZ");
        double tx = target.getX();
        double ty = target.getY();
        double tz = target.getZ();

        double p = (double) tick / (double) DASH_TICKS;
        if (p > 1.0D) p = 1.0D;

        // 接近中の移動計算（壁判定付き）
        double nx = sx + (tx - sx) * p;
        double ny = sy + (ty - sy) * p;
        double nz = sz + (tz - sz) * p;

        // 現在地 → 移動先の間に壁がないか ClipContext で確認する
        Vec3 engPos = player.position().add(0, player.getBbHeight() / 2.0F, 0);
        Vec3 nextPos = new Vec3(nx, ny + player.getBbHeight() / 2.0F, nz);

        net.minecraft.world.level.ClipContext clipContext = new net.minecraft.world.level.ClipContext(
            engPos,
            nextPos,
            net.minecraft.world.level.ClipContext.Block.COLLIDER, // コライダー判定
            net.minecraft.world.level.ClipContext.Fluid.NONE,
            player
        );

        BlockHitResult hitResult = player.level().clip(clipContext);

        if (hitResult.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
            // 壁があればそこで停止
            Vec3 hitPos = hitResult.getLocation();
            player.teleportTo(
                hitPos.x,
                hitPos.y - player.getBbHeight() / 2.0F,
                hitPos.z
            );

            // 接近打止め → finishExecution へ
            finishExecution(world, player, target, data);
            return;
        }

        // 壁がなければ通常補間位置
        player.teleportTo(nx, ny, nz);

        // 対象から2.5未満に達するか、接近tick数を使い切ったら接敵
        double dist = player.distanceTo(target);
        if (dist < 2.5D || tick >= DASH_TICKS) {
            finishExecution(world, player, target, data);
        }
    }

    // 対象直前で停止 → 即時ヒットさせて後片付け
    private static void finishExecution(LevelAccessor world, ServerPlayer player,
                                        LivingEntity target, CompoundTag data) {
        // 停止後、対象から離れすぎていれば中断
        if (player.distanceTo(target) > 3.5D) {
            endExecution(player, data);
            return;
        }
        
        final boolean flow = com.evvania.naoyaaddon.procedures.DodgeProcedure.hasFlow(player);
        final boolean inFrame = target.getPersistentData().getBoolean("inFrame");

        double manipOut = Math.min(BarrageProcedure.parseDouble(BarrageProcedure.getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s Output")), 150.0);
        float punchDamage = com.evvania.naoyaaddon.procedures.FramePunchProcedure.getArmorPiercingDamage(10.0F, player, target);

        if (flow) {
            target.hurt(player.damageSources().playerAttack(player), punchDamage);
            target.getPersistentData().putBoolean("followUpKickShatter", true);
            com.evvania.naoyaaddon.procedures.FramePunchProcedure.instantFrameAndShatter(player, target);
            Vec3 look = player.getLookAngle();
            target.setDeltaMovement(target.getDeltaMovement().add(look.x * 4.8D, 0.30D, look.z * 4.8D));
            target.hurtMarked = true;
            // 投げ飛ばし状態としてマーク
            target.getPersistentData().putBoolean("flowThrownProjectile", true);
            target.getPersistentData().putInt("flowThrownTicks", 0);
            target.getPersistentData().putDouble("grabThrowOutput", 150.0D);
        } else {
            target.hurt(player.damageSources().playerAttack(player), punchDamage);
            Vec3 look = player.getLookAngle();
        target.setDeltaMovement(target.getDeltaMovement().add(look.x * 3.2D, 0.60D, look.z * 3.2D));
        target.hurtMarked = true;
        }

        world.playSound(null, target.blockPosition(),
            SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 1.2F);

        // 硬直フラグを立てて、次tickから硬直処理に進める
        data.putBoolean("projectionKickStrikeActive", true);
        data.putInt("projectionKickStrikeTick", 0);
        
        // 命中を通知
        NaoyaAddon.PACKET_HANDLER.send(
            net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF
                .with(() -> player),
            new PlayProjectionKickPacket(
                player.getId(), 1
            )
        );
    }

    // 状態フラグ解除だけ（位置はそのまま）
    private static void endExecution(ServerPlayer player, CompoundTag data) {
        data.putBoolean("projectionKickActive", false);
        data.putBoolean("projectionKickStrikeActive", false);
    }
}
