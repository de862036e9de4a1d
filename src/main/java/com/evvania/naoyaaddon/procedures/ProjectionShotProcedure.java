/*
 * Throws the held item as a projectile after a short windup, or as a burst of up to three shots
 * while the player has Flow. execute checks the cast, removes the items from the held stack and
 * charges cursed energy. It then stores damage, speed, a one-item copy and a delay in persistent
 * NBT. tickDelayedShot must then run every tick to count down and spawn ProjectionShotEntity
 * instances from that NBT. projShotFired blocks a new cast until the stored shot or burst has
 * finished.
 */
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

	/**
	 * Runs a command through a source that appends every message it receives to a buffer and
	 * returns that text; it returns "" on the client or without a server, and a throwing command
	 * yields whatever was collected before the throw.
	 */
	private static String getCommandResult(Entity entity, String command) {
		final StringBuilder result = new StringBuilder();
		if (entity.m_9236_().m_5776_() || entity.m_20194_() == null) { return ""; }
		try {
			CommandSource commandSource = new CommandSource() {
				public void m_213846_(Component component) { result.append(component.getString()); }
				public boolean m_6999_() { return true; }
				public boolean m_7028_() { return true; }
				public boolean m_6102_() { return false; }
			};
			entity.m_20194_().m_129892_()
				.m_230957_(new CommandSourceStack(commandSource,
					entity.m_20182_(), entity.m_20155_(),
					entity.m_9236_() instanceof ServerLevel _slvl ? _slvl : null, 4,
					entity.m_7755_().getString(), entity.m_5446_(),
					entity.m_9236_().m_7654_(), entity), command);
		} catch (Exception ignored) {}
		return result.toString();
	}

	/**
	 * Blank, null or non-numeric text yields 0, so a missing Output leads to damage 6 and speed 2.
	 */
	private static double parseDouble(String s) {
		try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; }
	}

	private static void runCommand(Entity entity, String command) {
		// Runs with permission level 4 and ignores output; does nothing on the client or without a
		// server.
		if (entity.m_9236_().m_5776_() || entity.m_20194_() == null) return;
		entity.m_20194_().m_129892_()
			.m_230957_(new CommandSourceStack(CommandSource.f_80164_,
				entity.m_20182_(), entity.m_20155_(),
				entity.m_9236_() instanceof ServerLevel _slvl ? _slvl : null, 4,
				entity.m_7755_().getString(), entity.m_5446_(),
				entity.m_9236_().m_7654_(), entity), command);
	}

	public static void execute(LevelAccessor world, double x, double y,
	                           double z, Entity entity) {
		if (entity == null || world.m_5776_()) return;
		if (!(entity instanceof Player player)) return;

		ItemStack held = player.m_21205_();
		// An empty hand fires nothing and charges nothing.
		if (held.m_41619_()) return;

		// 二重起動防止
		if (player.getPersistentData().m_128471_("projShotFired")) return;

		// 出力の取得と呪力チェック
		double out = Math.min(parseDouble(
			getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s Output")), 150.0);
		// Only the base cost of 10 is checked here; the Flow surcharge is added when charging
		// below.
		double costCE = 10;
		if (costCE > parseDouble(
			getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s CursedEnegry"))) return;

		// ── Flow状態の取得 ─
		boolean hasFlow = false;
		// Flow falls back to a fresh PlayerVariables' value when the capability is absent, and
		// stays false if the lookup throws.
		try {
			hasFlow = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new CursedfateModVariables.PlayerVariables()).Flow;
		} catch (Exception e) {}
		// Example: Output 150 (the cap) gives damage 6 + 60 = 66 and speed 2 + 3 = 5; Output 0
		// gives 6 and 2.
		float baseDmg = (float) (6.0 + out / 2.5);

		// Flow中は最大3個をまとめて消費してバースト射撃する
		int dropCount = 1;
		// Under Flow a stack of 2 fires two shots; a single item takes the one-shot path because
		// the burst keys are written only when dropCount exceeds 1.
		if (hasFlow)
			dropCount = Math.min(FLOW_BARRAGE_COUNT, held.m_41613_());
		

		// 発射用アイテムを1個複製し、本体アイテムから dropCount 個削る
		ItemStack projItem = held.m_41777_();
		// The projectile is a one-count copy taken before the stack shrinks, so the shot keeps its
		// item even when the hand is emptied.
		projItem.m_41764_(1);
		held.m_41774_(dropCount);

		// 状態セット
		CompoundTag data = player.getPersistentData();
		data.m_128379_("projShotFired", true);
		data.m_128405_("projShotDelay", THROW_DELAY);
		data.m_128350_("projShotDamage", baseDmg);
		data.m_128365_("projShotItem",
			projItem.m_41739_(new net.minecraft.nbt.CompoundTag()));
		data.m_128347_("projShotSpeed", 2.0D + out / 50.0D);
		if (hasFlow && dropCount > 1) {
			data.m_128405_("projShotBarrageLeft", dropCount);
			data.m_128405_("projShotBarrageInterval", 0);
		}
		
		// 呪力消費とクールタイム
		double flowCost = hasFlow ? costCE * 1.5D : costCE;
		runCommand(player, "/cursedfate Addon AddCursedEnergy @s -"
			+ new DecimalFormat("#").format(flowCost));
		runCommand(player, "/cursedfate Addon SetCooldown 15");
        // addon_shotCd holds the game time 300 ticks ahead.
        player.getPersistentData().m_128356_("addon_shotCd", player.m_9236_().m_46467_() + 300L);

        // 投擲モーション開始（周囲のクライアントと自分に同期）
        player.getPersistentData().m_128379_("projectionShot_active", true);
        NaoyaAddon.PACKET_HANDLER.send(
            net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new com.evvania.naoyaaddon.network.PlayThrowAnimPacket(player.m_19879_())
        );

        // Flow & 複数弾 → 手のエネルギー光を30tick表示
        if (hasFlow && dropCount > 1) {
            NaoyaAddon.PACKET_HANDLER.send(
                net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new com.evvania.naoyaaddon.network.PlayFlowPunchPacket(player.m_19879_(), 30)
            );
        }
	}

	// 毎tick呼ばれる遅延射出処理
	public static void tickDelayedShot(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();

		// ─ Flow バースト射撃（初回遅延を消化してから連射）────────────
		if (data.m_128441_("projShotBarrageLeft")) {
			// まず初回の遅延を消化する
			if (data.m_128441_("projShotDelay")) {
				// In burst mode the 8-tick delay returns for eight calls; on the ninth the key is
				// removed and the first shot fires in that same call, since the interval starts at
				// 0.
				int d = data.m_128451_("projShotDelay");
				if (d > 0) { data.m_128405_("projShotDelay", d - 1); return; }
				data.m_128473_("projShotDelay");  // 遅延処理完了→バースト処理へ
			}
			// 弾間インターバル待ち
			int iv = data.m_128451_("projShotBarrageInterval");
			// After each shot the interval is 3, so three calls wait and the fourth fires, placing
			// shots 4 ticks apart; one extra call after the last shot finds left at 0 and clears
			// the state.
			if (iv > 0) { data.m_128405_("projShotBarrageInterval", iv - 1); return; }

			int left = data.m_128451_("projShotBarrageLeft");
			if (left <= 0) {
				// バースト射撃完了
				data.m_128473_("projShotBarrageLeft");
				data.m_128473_("projShotBarrageInterval");
				data.m_128473_("projShotDamage");
				data.m_128473_("projShotItem");
				data.m_128473_("projShotSpeed");
				data.m_128379_("projShotFired", false);
				// Removing projShotFired only here re-enables execute once the whole burst has
				// ended.
				data.m_128473_("projShotFired");
				return;
			}
			float dmg = data.m_128457_("projShotDamage");
			ItemStack proj = ItemStack.m_41712_(data.m_128469_("projShotItem"));
			double speed = data.m_128459_("projShotSpeed");
			if (!proj.m_41619_()) fireProjectileWithSpread(player, proj, dmg, speed);
			data.m_128405_("projShotBarrageLeft", left - 1);
			data.m_128405_("projShotBarrageInterval", FLOW_BARRAGE_INTERVAL);
			return;
		}

		// With no pending delay key there is nothing to fire.
		if (!data.m_128441_("projShotDelay")) return;

		int delay = data.m_128451_("projShotDelay");
		if (delay > 0) {
			data.m_128405_("projShotDelay", delay - 1);
			return;
		}

		// ── 通常弾：1発 ──
		float dmg = data.m_128457_("projShotDamage");
		ItemStack proj = ItemStack.m_41712_(data.m_128469_("projShotItem"));
		double speed = data.m_128459_("projShotSpeed");

		// State is cleared before spawning, so even an empty stored item releases the cast lock.
		data.m_128473_("projShotDelay");
		data.m_128473_("projShotDamage");
		data.m_128473_("projShotItem");
		data.m_128473_("projShotSpeed");
		data.m_128473_("projShotFired");

		if (proj.m_41619_()) return;

		Vec3 look  = player.m_20154_();
		// The side vector is the look direction turned flat in the horizontal plane and scaled by
		// -0.4, so the shot leaves beside the eye, 0.3 forward, moving along look times the stored
		// speed.
		Vec3 right = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_().m_82490_(-0.4);
		// 目の位置から横に0.4ずらし、前方0.3
		Vec3 exit  = player.m_146892_().m_82549_(right).m_82549_(look.m_82490_(0.3));

		ProjectionShotEntity shot = new ProjectionShotEntity(
			player.m_9236_(), player, proj, dmg);
		shot.m_6034_(exit.f_82479_, exit.f_82480_, exit.f_82481_);
		shot.m_20334_(look.f_82479_ * speed, look.f_82480_ * speed, look.f_82481_ * speed);
		player.m_9236_().m_7967_(shot);
		player.m_9236_().m_5594_(null, player.m_20183_(),
			SoundEvents.f_11983_, SoundSource.PLAYERS,
			0.8F, 1.8F);
	}

	// Flow バースト用 ─ 視線中心に小さな拡散をつけて1発発射
	private static void fireProjectileWithSpread(
			ServerPlayer player, ItemStack proj, float dmg, double speed) {
		Vec3 look  = player.m_20154_();
		Vec3 right = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_();
		// upVec is the cross product of look and right, so ry and rp tilt the direction sideways
		// and vertically before it is re-normalised.
		Vec3 upVec = look.m_82537_(right).m_82541_();
		RandomSource rng = player.m_217043_();
		double ry = (rng.m_188500_() - 0.5) * 0.25;  // 横ブレ ±0.125
		double rp = (rng.m_188500_() - 0.5) * 0.18;  // 縦ブレ ±0.09
		Vec3 dir  = look.m_82549_(right.m_82490_(ry)).m_82549_(upVec.m_82490_(rp)).m_82541_();
		// 出現点もわずかにバラつかせる
		double ox = (rng.m_188500_() - 0.5) * 0.6;
		double oy = (rng.m_188500_() - 0.5) * 0.3;
		Vec3 exit = player.m_146892_()
			.m_82549_(right.m_82490_(ox)).m_82549_(upVec.m_82490_(oy)).m_82549_(look.m_82490_(0.3));
		ProjectionShotEntity shot = new ProjectionShotEntity(
			player.m_9236_(), player, proj, dmg);
		shot.m_6034_(exit.f_82479_, exit.f_82480_, exit.f_82481_);
		shot.m_20334_(dir.f_82479_ * speed, dir.f_82480_ * speed, dir.f_82481_ * speed);
		player.m_9236_().m_7967_(shot);
		player.m_9236_().m_5594_(null, player.m_20183_(),
			SoundEvents.f_11983_, SoundSource.PLAYERS,
			0.7F, 1.6F + (float)(rng.m_188500_() * 0.4));
	}
}
