package com.evvania.naoyaaddon.procedures;

import com.evvania.naoyaaddon.NaoyaAddon;
import com.evvania.naoyaaddon.entity.ProjectionShotEntity;

import cursedfate.network.CursedfateModVariables;

import java.text.DecimalFormat;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class ProjectionShotProcedure {

	// 射出tickの待機(0.4秒)
	private static final int THROW_DELAY = 8;

	// Flow時のバースト
	private static final int FLOW_BARRAGE_COUNT    = 3;   // 発射する弾数
	private static final int FLOW_BARRAGE_INTERVAL = 3;   // 弾間隔(tick)

	private static String getCommandResult(Entity entity, String command) {
		final StringBuilder result = new StringBuilder();
		if (entity.level().isClientSide() || entity.getServer() == null) { return ""; }
		try {
			CommandSource commandSource = new CommandSource() {
				public void sendSystemMessage(Component component) { result.append(component.getString()); }
				public boolean acceptsSuccess() { return true; }
				public boolean shouldInformAdmins() { return true; }
				public boolean alwaysAccepts() { return false; }
			};
			entity.getServer().getCommands()
				.performPrefixedCommand(new CommandSourceStack(commandSource,
					entity.position(), entity.getRotationVector(),
					entity.level() instanceof ServerLevel _slvl ? _slvl : null, 4,
					entity.getName().getString(), entity.getDisplayName(),
					entity.level().getServer(), entity), command);
		} catch (Exception ignored) {}
		return result.toString();
	}

	private static double parseDouble(String s) {
		try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; }
	}

	private static void runCommand(Entity entity, String command) {
		if (entity.level().isClientSide() || entity.getServer() == null) return;
		entity.getServer().getCommands()
			.performPrefixedCommand(new CommandSourceStack(CommandSource.NULL,
				entity.position(), entity.getRotationVector(),
				entity.level() instanceof ServerLevel _slvl ? _slvl : null, 4,
				entity.getName().getString(), entity.getDisplayName(),
				entity.level().getServer(), entity), command);
	}

	public static void execute(LevelAccessor world, double x, double y,
	                           double z, Entity entity) {
		if (entity == null || world.isClientSide()) return;
		if (!(entity instanceof Player player)) return;

		ItemStack held = player.getMainHandItem();
		if (held.isEmpty()) return;

		// 二重起動防止
		if (player.getPersistentData().getBoolean("projShotFired")) return;

		// 出力の取得と呪力チェック
		double out = Math.min(parseDouble(
			getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s Output")), 150.0);
		double costCE = 10;
		if (costCE > parseDouble(
			getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s CursedEnegry"))) return;

		// ── Flow状態の取得 ─
		boolean hasFlow = false;
		try {
			hasFlow = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new CursedfateModVariables.PlayerVariables()).Flow;
		} catch (Exception e) {}
		float baseDmg = (float) (6.0 + out / 2.5);

		// Flow中は最大3個をまとめて消費してバースト射撃する
		int dropCount = 1;
		if (hasFlow)
			dropCount = Math.min(3, held.getCount());
		

		// 発射用アイテムを1個複製し、本体アイテムから dropCount 個削る
		ItemStack projItem = held.copy();
		projItem.setCount(1);
		held.shrink(dropCount);

		// 状態セット
		CompoundTag data = player.getPersistentData();
		data.putBoolean("projShotFired", true);
		data.putInt("projShotDelay", THROW_DELAY);
		data.putFloat("projShotDamage", baseDmg);
		data.put("projShotItem",
			projItem.save(new net.minecraft.nbt.CompoundTag()));
		data.putDouble("projShotSpeed", 2.0D + out / 50.0D);
		if (hasFlow && dropCount > 1) {
			data.putInt("projShotBarrageLeft", dropCount);
			data.putInt("projShotBarrageInterval", 0);
		}
		
		// 呪力消費とクールタイム
		double flowCost = hasFlow ? costCE * 1.5D : costCE;
		runCommand(player, "/cursedfate Addon AddCursedEnergy @s -"
			+ new DecimalFormat("#").format(flowCost));
		runCommand(player, "/cursedfate Addon SetCooldown 15");
        player.getPersistentData().putLong("addon_shotCd", player.level().getGameTime() + 300L);

        // 投擲モーション開始（周囲のクライアントと自分に同期）
        player.getPersistentData().putBoolean("projectionShot_active", true);
        NaoyaAddon.PACKET_HANDLER.send(
            net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new com.evvania.naoyaaddon.network.PlayThrowAnimPacket(player.getId())
        );

        // Flow & 複数弾 → 手のエネルギー光を30tick表示
        if (hasFlow && dropCount > 1) {
            NaoyaAddon.PACKET_HANDLER.send(
                net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new com.evvania.naoyaaddon.network.PlayFlowPunchPacket(player.getId(), 30)
            );
        }
	}

	// 毎tick呼ばれる遅延射出処理
	public static void tickDelayedShot(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();

		// ─ Flow バースト射撃（初回遅延を消化してから連射）────────────
		if (data.contains("projShotBarrageLeft")) {
			// まず初回の遅延を消化する
			if (data.contains("projShotDelay")) {
				int d = data.getInt("projShotDelay");
				if (d > 0) { data.putInt("projShotDelay", d - 1); return; }
				data.remove("projShotDelay");  // 遅延処理完了→バースト処理へ
			}
			// 弾間インターバル待ち
			int iv = data.getInt("projShotBarrageInterval");
			if (iv > 0) { data.putInt("projShotBarrageInterval", iv - 1); return; }

			int left = data.getInt("projShotBarrageLeft");
			if (left <= 0) {
				// バースト射撃完了
				data.remove("projShotBarrageLeft");
				data.remove("projShotBarrageInterval");
				data.remove("projShotDamage");
				data.remove("projShotItem");
				data.remove("projShotSpeed");
				data.putBoolean("projShotFired", false);
				data.remove("projShotFired");
				return;
			}
			float dmg = data.getFloat("projShotDamage");
			ItemStack proj = ItemStack.of(data.getCompound("projShotItem"));
			double speed = data.getDouble("projShotSpeed");
			if (!proj.isEmpty()) fireProjectileWithSpread(player, proj, dmg, speed);
			data.putInt("projShotBarrageLeft", left - 1);
			data.putInt("projShotBarrageInterval", FLOW_BARRAGE_INTERVAL);
			return;
		}

		if (!data.contains("projShotDelay")) return;

		int delay = data.getInt("projShotDelay");
		if (delay > 0) {
			data.putInt("projShotDelay", delay - 1);
			return;
		}

		// ── 通常弾：1発 ──
		float dmg = data.getFloat("projShotDamage");
		ItemStack proj = ItemStack.of(data.getCompound("projShotItem"));
		double speed = data.getDouble("projShotSpeed");

		data.remove("projShotDelay");
		data.remove("projShotDamage");
		data.remove("projShotItem");
		data.remove("projShotSpeed");

		if (proj.isEmpty()) return;

		Vec3 look  = player.getLookAngle();
		Vec3 right = new Vec3(-look.z, 0, look.x).normalize().scale(-0.4);
		// 目の位置から横に0.4ずらし、前方0.3
		Vec3 exit  = player.getEyePosition().add(right).add(look.scale(0.3));

		ProjectionShotEntity shot = new ProjectionShotEntity(
			player.level(), player, proj, dmg);
		shot.setPos(exit.x, exit.y, exit.z);
		shot.setDeltaMovement(look.x * speed, look.y * speed, look.z * speed);
		player.level().addFreshEntity(shot);
		player.level().playSound(null, player.blockPosition(),
			SoundEvents.f_11983_, SoundSource.PLAYERS,
			0.8F, 1.8F);
	}

	// Flow バースト用 ─ 視線中心に小さな拡散をつけて1発発射
	private static void fireProjectileWithSpread(
			ServerPlayer player, ItemStack proj, float dmg, double speed) {
		Vec3 look  = player.getLookAngle();
		Vec3 right = new Vec3(-look.z, 0, look.x).normalize();
		Vec3 upVec = look.cross(right).normalize();
		RandomSource rng = player.getRandom();
		double ry = (rng.nextDouble() - 0.5) * 0.25;  // 横ブレ ±0.125
		double rp = (rng.nextDouble() - 0.5) * 0.18;  // 縦ブレ ±0.09
		Vec3 dir  = look.add(right.scale(ry)).add(upVec.scale(rp)).normalize();
		// 出現点もわずかにバラつかせる
		double ox = (rng.nextDouble() - 0.5) * 0.6;
		double oy = (rng.nextDouble() - 0.5) * 0.3;
		Vec3 exit = player.getEyePosition()
			.add(right.scale(ox)).add(upVec.scale(oy)).add(look.scale(0.3));
		ProjectionShotEntity shot = new ProjectionShotEntity(
			player.level(), player, proj, dmg);
		shot.setPos(exit.x, exit.y, exit.z);
		shot.setDeltaMovement(dir.x * speed, dir.y * speed, dir.z * speed);
		player.level().addFreshEntity(shot);
		player.level().playSound(null, player.blockPosition(),
			SoundEvents.f_11983_, SoundSource.PLAYERS,
			0.7F, 1.6F + (float)(rng.nextDouble() * 0.4));
	}
}
