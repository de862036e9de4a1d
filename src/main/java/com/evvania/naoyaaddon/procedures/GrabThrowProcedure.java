/*
 * Runs a server-side grab, spin and throw move as a tick-driven state machine kept in the caster's
 * persistent NBT under grabThrow* keys. startGrabThrow picks the best-aligned living target in
 * reach, spends 150 cursed energy, computes the scaled phase ticks and stores them. onPlayerTick
 * then advances grabThrowTick once per tick and, by comparing it with those ticks, holds, spins
 * and finally launches the victim, with cancelGrab clearing the state. A launched victim carries
 * its own flag (frameThrownProjectile or flowThrownProjectile) that onVictimTick counts each tick
 * until a landing or collision calls triggerFrameShatter or triggerFlowCrash. Packets keep client
 * animation, tilt and yaw in step throughout.
 */
package com.evvania.naoyaaddon.procedures;

import com.evvania.naoyaaddon.NaoyaAddon;
import com.evvania.naoyaaddon.config.NaoyaAddonConfig;
import com.evvania.naoyaaddon.network.FrameTiltPacket;
import com.evvania.naoyaaddon.network.PlayGrabThrowPacket;
import com.evvania.naoyaaddon.network.SyncDashYawPacket;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 잡기 → 회전 → 던지기 시퀀스
 * 1. 잡기: 피해자를 시전자 앞에 고정
 * 2. 회전: 피해자를 시전자 주위로 한 바퀴 돌림
 * 3. 던지기: 시작 방향으로 던짐
 * 프레임에 갇힌 대상은 회전 없이 바로 던진다.
 */
@Mod.EventBusSubscriber
public class GrabThrowProcedure {

	// 기본 연출 틱 (배율 적용 전)
	private static final int GRAB_TICK = 4;
	/**
	 * Base phase ticks are divided by animMult (1.2) and truncated in startGrabThrow: 4→3, 5→4,
	 * 16→13, 20→16, so a normal throw holds on ticks 1–3, spins on 4–12, launches on 13 and ends
	 * on 16.
	 */
	private static final int SPIN_START_TICK = 5;
	private static final int SPIN_END_TICK = 16;
	private static final int TOTAL_TICKS = 20;

	/**
	 * Half-size added on every side of the caster's box when searching, so reach is a box rather
	 * than a sphere.
	 */
	private static final double GRAB_RANGE = 3.5;
	private static final double SPIN_RADIUS = 1.6;
	/**
	 * Multiplied by velMult 1.2 when stored, giving 0.96; the framed throw scales that by 0.6
	 * (0.576) and the normal throw by 1.8 (1.728), each ×1.4 more with flow.
	 */
	private static final float THROW_POWER = 0.8f;

	// ═════════════════════════════════════
	//  매 틱 처리 (플레이어 시전자)
	// ═════════════════════════════════════
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Player tick fires in both phases; filtering to END makes the state machine advance once
		// per tick.
		if (event.phase != TickEvent.Phase.END)
			return;
		Player player = event.player;
		// Only the server runs the sequence; clients just get the packets.
		if (player.m_9236_().m_5776_())
			return;

		CompoundTag data = player.getPersistentData();
		if (!data.m_128471_("grabThrowActive"))
			return;

		int tick = data.m_128451_("grabThrowTick");
		int victimId = data.m_128451_("grabThrowVictimId");
		// The victim is found again by entity id every tick, so no entity reference is kept across
		// ticks.
		Entity victim = player.m_9236_().m_6815_(victimId);

		// A victim that has despawned, changed dimension or is not living ends the move
		// immediately.
		if (!(victim instanceof LivingEntity victimLiving)) {
			cancelGrab(player);
			return;
		}

		// Incremented before the phase checks, so the first tick processed is 1, never 0.
		tick++;
		data.m_128405_("grabThrowTick", tick);

		// 동적 연출 틱 로드 (startGrabThrow에서 계산됨)
		int dynGrabTick = data.m_128451_("grabThrowDynGrabTick");
		// Missing keys read as 0, so these must have been written by startGrabThrow before
		// grabThrowActive is set true.
		int dynSpinStartTick = data.m_128451_("grabThrowDynSpinStartTick");
		int dynSpinEndTick = data.m_128451_("grabThrowDynSpinEndTick");
		int dynTotalTicks = data.m_128451_("grabThrowDynTotalTicks");

		// 기본 던지기 힘 (배율 적용은 아래 던지기 단계에서)
		float basePower = data.m_128457_("grabThrowPower");

		boolean isFramed = data.m_128471_("grabThrowIsFramed");

		// Hold phase: the look vector is scaled only horizontally to 1.75 blocks and the victim is
		// placed 0.6 above the caster's feet with zeroed velocity each tick, so it cannot drift or
		// fall.
		if (tick < dynGrabTick) {
			// 잡기: 피해자를 시전자 앞에 고정
			Vec3 look = player.m_20182_().m_82549_(player.m_20154_().m_82542_(1.75D, 0D, 1.75D));
			victimLiving.m_6034_(look.f_82479_, player.m_20186_() + 0.6, look.f_82481_);
			victimLiving.m_20256_(Vec3.f_82478_);
		} else if (isFramed && tick == dynGrabTick) {
			// 프레임 대상: 회전 없이 바라보는 방향으로 바로 던진다
			victimLiving.m_20242_(false);

			// Builds the unit look direction from yaw and pitch; with pitch 0, yaw 0 gives (0, 0,
			// 1) and yaw 90 gives (-1, 0, 0).
			float yaw = player.m_146908_();
			float pitchRad = player.m_146909_() * ((float) Math.PI / 180.0f);
			float yawRad = -yaw * ((float) Math.PI / 180.0f);
			float cosYaw = Mth.m_14089_(yawRad);
			float sinYaw = Mth.m_14031_(yawRad);
			float cosPitch = Mth.m_14089_(pitchRad);
			float sinPitch = Mth.m_14031_(pitchRad);
			Vec3 facing = new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch).m_82541_();

			boolean isFlow = player.getPersistentData().m_128471_("grabThrowIsFlow");

			// Framed victims fly at only 0.6 of base power because their later motion is driven
			// manually in onVictimTick rather than by normal physics.
			float throwPower = (isFlow ? basePower * 1.4f : basePower) * 0.6f;
			// The datapack Output value is fetched by command and capped at 150 so later crash
			// damage has a bounded input.
			double grabThrowOutput = Math.min(BarrageProcedure.parseDouble(BarrageProcedure.getCommandResult(player,
					"/cursedfate Datapack ReturnAndPrint @s Output")), 150.0); // 위력 상한 150

			victimLiving.m_20334_(facing.f_82479_ * throwPower, facing.f_82480_ * throwPower + (isFlow ? 0.3 : 0.0),
					facing.f_82481_ * throwPower);
			victimLiving.f_19864_ = true;

			// movement_stun is looked up by id and only passed on when the registry returns it.
			MobEffect stunEff = ForgeRegistries.MOB_EFFECTS
					.getValue(new ResourceLocation("cursedfate", "movement_stun"));
			if (stunEff != null)
				victimLiving.m_21195_(stunEff);
			victimLiving.m_21195_(MobEffects.f_19597_);
			victimLiving.m_21195_(MobEffects.f_19620_);

			// 프레임 투사체 상태: 이후 이동은 onVictimTick에서 처리
			victimLiving.getPersistentData().m_128379_("frameThrownProjectile", true);
			victimLiving.getPersistentData().m_128405_("frameThrownTicks", 0);
			victimLiving.getPersistentData().m_128347_("frameThrowVecX", facing.f_82479_ * throwPower);
			victimLiving.getPersistentData().m_128347_("frameThrowVecY",
					facing.f_82480_ * throwPower + (isFlow ? 0.3 : 0.0));
			victimLiving.getPersistentData().m_128347_("frameThrowVecZ", facing.f_82481_ * throwPower);

			// 그랩 상태 해제
			victimLiving.getPersistentData().m_128379_("inGrab", false);
			victimLiving.getPersistentData().m_128473_("grabberId");
			victimLiving.getPersistentData().m_128347_("grabThrowOutput", grabThrowOutput);
			// Saved so triggerFrameShatter can find the caster for armor-piercing damage after
			// this grab state is gone.
			victimLiving.getPersistentData().m_128405_("frameThrowerId", player.m_19879_());

			player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12317_,
					SoundSource.PLAYERS, 1F, 0.7F);

			// The framed path finishes here at dynGrabTick, so it never reaches the spin or
			// dynTotalTicks branches.
			cancelGrab(player);
		} else if (!isFramed && tick < dynSpinStartTick) {
			// 잡기 완료 상태 유지 (회전 시작 전)
			Vec3 look = player.m_20182_().m_82549_(player.m_20154_().m_82542_(SPIN_RADIUS, 0D, SPIN_RADIUS));
			victimLiving.m_6034_(look.f_82479_, player.m_20186_() + 0.6, look.f_82481_);
			victimLiving.m_20256_(Vec3.f_82478_);
		} else if (!isFramed && tick < dynSpinEndTick) {
			// 회전: 피해자를 시전자 주위로 돌린다
			float startYaw = data.m_128457_("grabThrowStartYaw");
			// Fraction of the spin done: with start 4 and end 13, tick 4 gives 0 and tick 12 gives
			// 8/9, so the last spin frame stops short of a full turn and the throw snaps back to
			// startYaw.
			double progress = (double) (tick - dynSpinStartTick) / (dynSpinEndTick - dynSpinStartTick);
			double spinAngle = progress * (2 * Math.PI); // 360도 회전
			float newYaw = startYaw + (float) Math.toDegrees(spinAngle);
			// Body yaw is driven server-side, and the packet carries the same yaw to the caster's
			// client, with NaN in the other two slots.
			player.f_20883_ = newYaw;
			player.f_20884_ = newYaw;
			if (player instanceof ServerPlayer sp) {
				NaoyaAddon.PACKET_HANDLER.sendTo(
						new SyncDashYawPacket(sp.m_19879_(), newYaw, Float.NaN, Float.NaN),
						sp.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
			}

			// victim을 플레이어 몸 기준 원 위에 배치
			double rad = Math.toRadians(newYaw);
			// Offset on a 1.6-block circle using the same convention as the look vector: yaw 0
			// puts the victim at +Z, yaw 90 at -X.
			double ox = -Math.sin(rad) * SPIN_RADIUS;
			double oz = Math.cos(rad) * SPIN_RADIUS;
			victimLiving.m_6034_(player.m_20185_() + ox, player.m_20186_() + 0.6, player.m_20189_() + oz);
			victimLiving.m_20256_(Vec3.f_82478_);
			// 회전 중 중력 무시
			victimLiving.m_20242_(true);
		} else if (!isFramed && tick == dynSpinEndTick) {
			// 던지기: 시작 방향으로 되돌린 뒤 던진다
			victimLiving.m_20242_(false);

			// Pitch is read before the yaw reset, so the throw keeps where the caster is looking
			// vertically but faces the original yaw.
			float startYaw = data.m_128457_("grabThrowStartYaw");
			float launchPitch = player.m_146909_(); // 현재 pitch 유지
			player.m_146922_(startYaw);
			player.f_19859_ = startYaw;
			player.f_20883_ = startYaw;
			player.f_20885_ = startYaw;

			// 던지는 방향: 현재 pitch, 시작 yaw
			float pitchRad = launchPitch * ((float) Math.PI / 180.0f);
			float yawRad = -startYaw * ((float) Math.PI / 180.0f);
			float cosPitch = Mth.m_14089_(pitchRad);
			float sinPitch = Mth.m_14031_(pitchRad);
			float sinYaw = Mth.m_14031_(yawRad);
			float cosYaw = Mth.m_14089_(yawRad);
			Vec3 facing = new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch).m_82541_();

			boolean isFlow = player.getPersistentData().m_128471_("grabThrowIsFlow");

			float throwPower = (isFlow ? basePower * 1.4f : basePower) * 1.8f;
			double grabThrowOutput = Math.min(BarrageProcedure.parseDouble(BarrageProcedure.getCommandResult(player,
					"/cursedfate Datapack ReturnAndPrint @s Output")), 150.0);

			// 던지기 피해
			{
				// Fixed 10 base damage, passed through the armor-piercing helper with caster and
				// victim.
				float throwDmg = FramePunchProcedure.getArmorPiercingDamage(10.0f, player, victimLiving);
				if (victimLiving instanceof ServerPlayer vp)
					vp.m_6469_(player.m_269291_().m_269075_(player), throwDmg);
				else
					victimLiving.m_6469_(player.m_269291_().m_269075_(player), throwDmg);
			}

			victimLiving.m_20334_(facing.f_82479_ * throwPower, facing.f_82480_ * throwPower + (isFlow ? 0.3 : 0.0),
					facing.f_82481_ * throwPower);
			victimLiving.f_19864_ = true;

			MobEffect stunEff = ForgeRegistries.MOB_EFFECTS
					.getValue(new ResourceLocation("cursedfate", "movement_stun"));
			if (stunEff != null)
				victimLiving.m_21195_(stunEff);
			victimLiving.m_21195_(MobEffects.f_19597_);
			victimLiving.m_21195_(MobEffects.f_19620_);

			// Flow throws mark the victim as a projectile so onVictimTick can trigger an area
			// crash when it lands or hits something.
			if (isFlow) {
				victimLiving.getPersistentData().m_128379_("flowThrownProjectile", true);
				victimLiving.getPersistentData().m_128405_("flowThrownTicks", 0);
				victimLiving.getPersistentData().m_128405_("flowOwnerId", player.m_19879_());
				// 100 ticks at amplifier 4, with the ambient and visible flags false.
				victimLiving.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 4, false, false));
			}

			// 그랩 상태 해제
			victimLiving.getPersistentData().m_128379_("inGrab", false);
			victimLiving.getPersistentData().m_128473_("grabberId");

			// 충돌 피해 계산용 출력
			victimLiving.getPersistentData().m_128347_("grabThrowOutput", grabThrowOutput);

			player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12317_,
					SoundSource.PLAYERS, 1F, 0.7F);
		} else if (tick >= dynTotalTicks) {
			// 시전 종료
			cancelGrab(player);
		}
	}

	// ═════════════════════════════════════
	//  시전 시작
	// ═════════════════════════════════════
	public static void startGrabThrow(ServerPlayer player) {
		// Cooldown is checked first, so nothing is searched or spent while ability 116 is cooling
		// down.
		if (SetAbilityCooldownProcedure.isOnCooldown(player, 116.0)) {
			return;
		}

		// 시선 방향 원뿔 안의 대상 중 시선 정렬 + 거리로 선택
		Vec3 look = player.m_20154_();
		AABB searchBox = player.m_20191_().m_82400_(GRAB_RANGE);
		// Candidates are every living entity in the box except the caster, filtered by the second
		// predicate check.
		List<LivingEntity> nearby = player.m_9236_().m_6443_(LivingEntity.class, searchBox,
				e -> e != player && e.m_6084_());

		LivingEntity target = null;
		double bestScore = Double.MAX_VALUE;
		for (LivingEntity e : nearby) {
			// Direction is normalised so the dot product below is the cosine of the angle off the
			// look vector.
			Vec3 toTarget = e.m_20182_().m_82546_(player.m_20182_()).m_82541_();
			double dot = look.m_82526_(toTarget);
			// A dot of 0.5 is cos 60°, so only targets within a 60° half-cone ahead are kept.
			if (dot < 0.5) continue; // 시선에서 60도 이상 벗어난 대상 제외
			double dist = player.m_20270_(e);
			// 점수 = 거리 - 시선 정렬 보정 (낮을수록 우선)
			double score = dist - dot * 2.0;
			if (score < bestScore) {
				bestScore = score;
				target = e;
			}
		}
		if (target == null)
			return;

		// 주력 150 미만이면 발동하지 않음
		double cursedEnergy = BarrageProcedure.parseDouble(
				BarrageProcedure.getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s CursedEnegry"));
		// Energy is checked only after a target exists, so a whiff costs nothing.
		if (cursedEnergy < 150.0)
			return;

		// The 150 is deducted before the frame branch, so the frame route pays it too.
		BarrageProcedure.runCommand(player, "/cursedfate Addon AddCursedEnergy @s -150");

		// 프레임에 갇혀 있고 아직 날아가는 중이 아닌 대상은 FrameGrabThrowProcedure로 처리
		if (target.getPersistentData().m_128471_("inFrame")
				&& !target.getPersistentData().m_128471_("frameThrownFlying")) {
			// Flags the caster so the frame procedure knows this call came through the grab throw.
			player.getPersistentData().m_128379_("isStrongFrameThrow", true);
			FrameGrabThrowProcedure.executeOnTarget(player, target);
			return;
		}

		boolean isFlow = DodgeProcedure.hasFlow(player);

		float velMult = 1.2f;

		// 동적 연출 틱 계산
		float animMult = 1.2f;
		// Math.max keeps each phase at least one tick after the previous one, so the tick checks
		// stay ordered even with a large multiplier.
		int dynGrabTick = Math.max(1, (int) (GRAB_TICK / animMult));
		int dynSpinStartTick = Math.max(dynGrabTick + 1, (int) (SPIN_START_TICK / animMult));
		int dynSpinEndTick = Math.max(dynSpinStartTick + 1, (int) (SPIN_END_TICK / animMult));
		int dynTotalTicks = Math.max(dynSpinEndTick + 1, (int) (TOTAL_TICKS / animMult));

		// 태그 설정
		CompoundTag data = player.getPersistentData();
		// Reaching here with inFrame true means the target is also frameThrownFlying, since the
		// other framed case returned above.
		boolean isFramedTarget = target.getPersistentData().m_128471_("inFrame");
		data.m_128379_("grabThrowIsFramed", isFramedTarget);
		// Tilts the framed victim to -90 while it is carried; cancelGrab sends 0 to undo it.
		if (isFramedTarget && player.m_9236_() instanceof ServerLevel) {
			LivingEntity framedTarget = target;
			NaoyaAddon.PACKET_HANDLER.send(
					PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> framedTarget),
					new FrameTiltPacket(framedTarget.m_19879_(), 0.0f, -90.0f));
		}
		data.m_128379_("grabThrowActive", true);
		data.m_128379_("grabThrowIsFlow", isFlow);
		data.m_128405_("grabThrowTick", 0);
		data.m_128405_("grabThrowVictimId", target.m_19879_());
		// Recorded once here: it is the zero angle of the spin and the yaw the throw faces.
		data.m_128350_("grabThrowStartYaw", player.m_146908_());

		// 쿨다운 설정
		SetAbilityCooldownProcedure.setCooldownForAbility(player, 116.0, 15.0);

		// 동적 연출 틱 저장
		data.m_128405_("grabThrowDynGrabTick", dynGrabTick);
		data.m_128405_("grabThrowDynSpinStartTick", dynSpinStartTick);
		data.m_128405_("grabThrowDynSpinEndTick", dynSpinEndTick);
		data.m_128405_("grabThrowDynTotalTicks", dynTotalTicks);

		data.m_128350_("grabThrowPower", THROW_POWER * velMult);
		data.m_128350_("grabThrowSpeedMult",
				animMult);

		// 플레이어 즉시 정지
		player.m_20256_(Vec3.f_82478_);

		// 클라이언트에 잡기 애니메이션 패킷 송신 (0: 시전자, 1: 피해자)
		NaoyaAddon.PACKET_HANDLER.send(
				PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
				new PlayGrabThrowPacket(player.m_19879_(), 0, animMult));
		// A player victim's packet goes to that player and its trackers; any other victim's packet
		// goes to whoever tracks the caster.
		if (target instanceof ServerPlayer sp) {
			NaoyaAddon.PACKET_HANDLER.send(
					PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
					new PlayGrabThrowPacket(sp.m_19879_(), 1, animMult));
		} else {
			NaoyaAddon.PACKET_HANDLER.send(
					PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
					new PlayGrabThrowPacket(target.m_19879_(), 1, animMult));
		}
	}

	// ═════════════════════════════════════
	//  시전 종료/취소 시 상태 복구
	// ═════════════════════════════════════
	private static void cancelGrab(Player player) {
		// Runs both at the normal end and when the victim is lost, so it must tolerate a missing
		// victim.
		CompoundTag data = player.getPersistentData();
		int vId = data.m_128451_("grabThrowVictimId");
		Entity victim = player.m_9236_().m_6815_(vId);
		// A missing victim skips the restore steps, but the caster's state below is still reset.
		if (victim != null) {
			victim.m_20242_(false);
			// 프레임 대상: 기울기 원상 복귀
			if (data.m_128471_("grabThrowIsFramed")) {
				NaoyaAddon.PACKET_HANDLER.send(
						PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> victim),
						new FrameTiltPacket(victim.m_19879_(), 0.0f, 0.0f));
			}
		}
		data.m_128379_("grabThrowActive", false);
		data.m_128405_("grabThrowTick", 0);
		// -1 is stored so a later read finds no live victim for this id.
		data.m_128405_("grabThrowVictimId", -1);

		// 회전 yaw 보정 해제 (클라이언트)
		if (player instanceof ServerPlayer sp) {
			// All-NaN clears the client yaw override set during the spin.
			NaoyaAddon.PACKET_HANDLER.sendTo(
					new SyncDashYawPacket(sp.m_19879_(), Float.NaN, Float.NaN, Float.NaN),
					sp.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
		}
	}

	// ═════════════════════════════════════
	//  피해자 매 틱: 던져진 상태 처리
	// ═════════════════════════════════════
	@SubscribeEvent
	public static void onVictimTick(LivingEvent.LivingTickEvent event) {
		LivingEntity entity = event.getEntity();
		// Projectile motion and crashes are only simulated on the server.
		if (entity.m_9236_().m_5776_())
			return;
		CompoundTag data = entity.getPersistentData();

		// 흐름 던지기: 착지/충돌 시 충돌 처리
		if (data.m_128471_("flowThrownProjectile")) {
			int ft = data.m_128451_("flowThrownTicks");
			ft++;
			data.m_128405_("flowThrownTicks", ft);

			// 초기 4tick 지연 후 충돌 판정
			if (ft > 4 && (entity.m_20096_() || entity.f_19862_
					|| entity.f_19863_)) {
				data.m_128379_("flowThrownProjectile", false);
				triggerFlowCrash(entity);
			}

			// 100틱 후 안전 해제
			if (ft > 100) {
				data.m_128379_("flowThrownProjectile", false);
			}
		}

		// 프레임째 던져진 피해자: 저장된 속도로 직접 이동
		if (data.m_128471_("frameThrownProjectile")) {
			int ft = data.m_128451_("frameThrownTicks");
			ft++;
			data.m_128405_("frameThrownTicks", ft);

			// 비행 중 프레임 유지
			data.m_128405_("frameTicks", 200);

			if (data.m_128441_("frameThrowVecX")) {
				double vx = data.m_128459_("frameThrowVecX");
				double vy = data.m_128459_("frameThrowVecY");
				double vz = data.m_128459_("frameThrowVecZ");
				// 매 틱 감속 + 중력
				vx *= 0.98;
				vz *= 0.98;
				vy -= 0.05;
				data.m_128347_("frameThrowVecX", vx);
				data.m_128347_("frameThrowVecY", vy);
				data.m_128347_("frameThrowVecZ", vz);
				Vec3 motion = new Vec3(vx, vy, vz);
				entity.m_20256_(motion);
				// The move call runs after the velocity is set, producing the ground and collision
				// results checked below.
				entity.m_6478_(MoverType.SELF, motion);
			}

			entity.f_19864_ = true;

			// 비행 중 회전하는 기울기 전송
			if (entity.m_9236_() instanceof ServerLevel sl) {
				NaoyaAddon.PACKET_HANDLER.send(
						PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
						new FrameTiltPacket(entity.m_19879_(),
								(ft * 35f) % 360f,
								-90f + (ft * 25f) % 360f));
			}

			// 초기 4tick 지연 후 충돌 판정
			if (ft > 4 && (entity.m_20096_() || entity.f_19862_ || entity.f_19863_)) {
				data.m_128379_("frameThrownProjectile", false);
				triggerFrameShatter(entity);
			}

			// 100틱 후 안전 해제
			if (ft > 100) {
				data.m_128379_("frameThrownProjectile", false);
				NaoyaAddon.PACKET_HANDLER.send(
						PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
						new FrameTiltPacket(entity.m_19879_(), 0f, 0f));
			}
		}
	}

	/**
	 * 프레임째 던져진 피해자가 충돌했을 때 프레임을 깨고 피해를 준다.
	 */
	private static void triggerFrameShatter(LivingEntity entity) {
		// Needs a ServerLevel for entity lookup, damage sources and sounds, so it does nothing
		// elsewhere.
		if (!(entity.m_9236_() instanceof ServerLevel sl))
			return;

		double grabThrowOutput = entity.getPersistentData().m_128459_("grabThrowOutput");

		// 프레임 상태 해제
		entity.getPersistentData().m_128379_("inFrame", false);
		entity.getPersistentData().m_128379_("addon_isFrozen", false);
		entity.getPersistentData().m_128405_("frameTicks", 0);
		NaoyaAddon.PACKET_HANDLER.send(
				PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
				new FrameTiltPacket(entity.m_19879_(), 0f, 0f));

		FramePunchProcedure
				.broadcastFrameState(sl, entity.m_19879_(), false, 0f, 0);

		float crashDmg = 15.0f;
		// The thrower is looked up by stored id and becomes null if that entity is gone, which the
		// damage helper receives as is.
		LivingEntity thrower = sl.m_6815_(
				entity.getPersistentData().m_128451_("frameThrowerId")) instanceof LivingEntity tp ? tp
						: null;
		crashDmg = FramePunchProcedure.getArmorPiercingDamage(crashDmg, thrower,
				entity);
		// 15 base damage after armor piercing, applied with a damage source that names no
		// attacker.
		entity.m_6469_(sl.m_269111_().m_269264_(), crashDmg);

		sl.m_5594_(null, entity.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 2.5F, 0.4F);
		sl.m_5594_(null, entity.m_20183_(), SoundEvents.f_12601_,
				SoundSource.PLAYERS, 1.2F, 1.3F);
	}

	/**
	 * 흐름 던지기 충돌: 주변 5칸 범위 피해와 넉백, 주변 블록 파괴 (최대 15개)
	 */
	private static void triggerFlowCrash(LivingEntity entity) {
		if (!(entity.m_9236_() instanceof ServerLevel sl))
			return;

		double output = entity.getPersistentData().m_128459_("grabThrowOutput");
		// Null when the owner is gone, which makes every hit below use the attacker-less damage
		// source.
		LivingEntity thrower = sl.m_6815_(
				entity.getPersistentData().m_128451_("flowOwnerId")) instanceof LivingEntity tp
						? tp
						: null;

		// 범위 피해 (출력 0~150 비례)
		AABB aoe = entity.m_20191_().m_82400_(5.0);
		List<LivingEntity> nearby = sl.m_45976_(LivingEntity.class, aoe);
		float aoeDmg = FramePunchProcedure.getArmorPiercingDamage(
				3.0f + (float) (output / 150.0) * 1.0f, thrower);
		for (LivingEntity near : nearby) {
			// The thrown victim takes its own separate crash damage below, not the area damage.
			if (near == entity || !near.m_6084_())
				continue;
			if (thrower instanceof ServerPlayer sp) {
				near.m_6469_(sl.m_269111_().m_269075_(sp), aoeDmg);
			} else if (thrower != null) {
				near.m_6469_(sl.m_269111_().m_269333_(thrower), aoeDmg);
			} else {
				near.m_6469_(sl.m_269111_().m_269264_(), aoeDmg);
			}
			// 충돌 지점에서 바깥으로 밀어냄
			Vec3 push = near.m_20182_().m_82546_(entity.m_20182_()).m_82541_().m_82490_(1.5).m_82520_(0, 0.5, 0);
			near.m_20256_(push);
		}
		float crashDmg = FramePunchProcedure.getArmorPiercingDamage(
				3.0f + (float) (output / 150.0) * 1.5f, thrower);
		if (entity.getPersistentData().m_128441_("customFlowCrashDamage")) {
			crashDmg = (float) entity.getPersistentData().m_128459_("customFlowCrashDamage");
			entity.getPersistentData().m_128473_("customFlowCrashDamage");
		}
		if (thrower instanceof ServerPlayer sp) {
			entity.m_6469_(sl.m_269111_().m_269075_(sp), crashDmg);
		} else if (thrower != null) {
			entity.m_6469_(sl.m_269111_().m_269333_(thrower), crashDmg);
		} else {
			entity.m_6469_(sl.m_269111_().m_269264_(), crashDmg);
		}

		// 충돌 SFX
		sl.m_5594_(null, entity.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0F, 0.8F);
		sl.m_8767_(ParticleTypes.f_123813_,
				entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 3, 0, 0, 0, 0.1);

		// 주변 블록 파괴 (최대 15개)
		int blocksBroken = 0;
		int maxBlocks = 15;
		int startY = entity.m_146904_();
		// Scans a 5×5 column four layers tall (100 positions) around the crash, stopping after 15
		// qualifying blocks.
		for (int dx = -2; dx <= 2 && blocksBroken < maxBlocks; dx++) {
			for (int dz = -2; dz <= 2 && blocksBroken < maxBlocks; dz++) {
				for (double dy : new double[] { -1, 0, 1, 2 }) {
					if (blocksBroken >= maxBlocks)
						break;
					BlockPos bp = BlockPos.m_274561_(entity.m_20185_() + dx, entity.m_20186_() + dy, entity.m_20189_() + dz);
					if (bp.m_123342_() >= startY - 2) {
						BlockState state = sl.m_8055_(bp);
						float hardness = state.m_60800_(sl, bp);
						// Skips air, negative hardness (unbreakable) and hardness 50 or more.
						if (!state.m_60795_() && hardness >= 0.0f && hardness < 50.0f) {
							// The break effect plays whether or not the block is actually removed.
							sl.m_46796_(2001, bp, Block.m_49956_(state));
							// Removal depends on the npcBlockDestruction setting, yet the counter
							// rises either way, so effects alone still use up the 15-block limit.
							if (NaoyaAddonConfig.get(sl).npcBlockDestruction)
								sl.m_46961_(bp, false);
							blocksBroken++;
						}
					}
				}
			}
		}
	}

}
