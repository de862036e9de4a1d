package com.evvania.naoyaaddon.procedures;

import com.evvania.naoyaaddon.NaoyaAddon;
import com.evvania.naoyaaddon.entity.ModEntities;
import com.evvania.naoyaaddon.entity.ProjectionFrameEntity;
import com.evvania.naoyaaddon.network.NaoyaAddonVariables;

import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

// ================================================================
//  BarrageProcedure
//   - Every 2 ticks: movement stun + damage on targets in sight
//             within 3.5 m
//   - IF chant active ("Incessant Beatdown"): ALSO pulls targets
//             slightly toward the player and sends a reaction packet
//             to hit players
//   - ELSE (no chant): lower damage (0.25–0.35 depending on the
//             datapack output)
//   Duration: 80 ticks (4 seconds); fist-trail frames spawn every tick
//   Cost: 100 CE up front
// ================================================================
public class BarrageProcedure {

	private static final int BARRAGE_DURATION_TICKS = 80; // 4 seconds
	private static final int ORBITAL_STEPS = 16; // 360° / 16 steps = 22.5° per step
	private static final double ORBITAL_RADIUS = 3.0; // radio alrededor del centro de la órbita
	private static final int TICKS_PER_STEP = 1; // 1 tick por paso
	private static final double ORBITAL_CE_COST = 100.0;
	private static final int MAX_LAPS = 2; // máximo de vueltas encadenables

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(entity instanceof Player player))
			return;

		CompoundTag pd = player.getPersistentData();
		boolean active = pd.m_128471_("chosoBarraging");

		// ── START BARRAGE ───────────────────────────────────────
		if (!active) {
			if (SetAbilityCooldownProcedure.isOnCooldown(player, 117.0))
				return;
			// When CE is below 100, startBarrage writes no state and takes no CE, and the barrage
			// does not start.
			if (!startBarrage(world, x, y, z, player, pd))
				return;
			pd.m_128379_("chosoBarraging", true);
			pd.m_128405_("barrageTicksRemaining", BARRAGE_DURATION_TICKS);

			// Save chant status for this barrage session
			boolean chantActive = DodgeProcedure.hasChant(player);
			pd.m_128379_("wasChantingForBarrage", chantActive);
		}

		// ── BARRAGE ACTIVE ──────────────────────────────────────
		if (player.m_9236_().m_5776_())
			return;

		int ticksRemaining = pd.m_128451_("barrageTicksRemaining");

		// finishBarrage clears chosoBarraging, so a later call goes through the start path again,
		// gated by the cooldown.
		if (ticksRemaining <= 0) {
			// Cleanup
			finishBarrage(player, pd);
			return;
		}

		// This reads the value stored at start, so gaining or losing the chant mid-barrage does
		// not switch modes.
		boolean isChanting = pd.m_128471_("wasChantingForBarrage");

		// ── EVERY 2 TICKS: Freeze + Damage Logic ──────────────────────
		if (ticksRemaining % 2 == 0) {

			// Read datapack output to pick the base damage (no-chant path)
			double output = 0;
			try {
				// Any non-numeric reply, including the empty string returned when no command runs,
				// leaves output at 0 and selects 0.25 damage.
				output = Double.parseDouble(getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s Output").trim());
			} catch (Exception ignored) {
			}

			float baseDamage;
			if (isChanting) {
				// Incessant Beatdown
				baseDamage = 0.4f;
			} else if (output >= 90) {
				// ── NO CHANT — SUFFICIENT CE ────────────────────────
				baseDamage = 0.35f;
			} else {
				// ── NO CHANT — LOW CE ───────────────────────────────
				baseDamage = 0.25f;
			}

			AABB area = player.m_20191_().m_82400_(3.0);
			List<LivingEntity> targets = world.m_6443_(LivingEntity.class, area,
					e -> e != player && player.m_142582_(e) && e.m_20270_(player) < 3.5);

			for (LivingEntity target : targets) {
				if (isChanting) {
					// Pull slightly toward the player + stun
					Vec3 dir = player.m_20182_().m_82546_(target.m_20182_()).m_82541_();
					target.m_20256_(dir.m_82490_(0.1));
					target.f_19864_ = true;
					// Apply server-side movement_stun effect (renewed every 2 ticks)
					MobEffect movStun = ForgeRegistries.MOB_EFFECTS
							.getValue(new ResourceLocation("cursedfate", "movement_stun"));
					// The effect lasts 5 ticks and is reapplied every 2 ticks. It stays on while
					// the target is in range and lapses within 5 ticks after it leaves. Slowness
					// at amplifier 4 is used when movement_stun is not registered.
					if (movStun != null)
						target.m_7292_(new MobEffectInstance(movStun, 5, 1, false, false));
					else
						target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 4, false, false));

					// Send reaction packet
					if (target instanceof ServerPlayer sp) {
						CompoundTag spPd = sp.getPersistentData();
						// The flag limits the reaction packet to one per hit player for the whole
						// barrage, even though this block runs every 2 ticks. finishBarrage clears
						// it and sends a zero-duration packet to end the reaction.
						if (!spPd.m_128471_("addon_reactionSent")) {
							spPd.m_128379_("addon_reactionSent", true);
							NaoyaAddon.PACKET_HANDLER.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
								new com.evvania.naoyaaddon.network.PlayReactionPacket(sp.m_19879_(), BARRAGE_DURATION_TICKS));
						}
					}
				} else {
					// ── NO CHANT: normal freeze ─────────────────────────
					MobEffect movStun = ForgeRegistries.MOB_EFFECTS
							.getValue(new ResourceLocation("cursedfate", "movement_stun"));
					if (movStun != null)
						target.m_7292_(new MobEffectInstance(movStun, 5, 1, false, false));
					else
						target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 4, false, false));
				}
				// Reset invulnerability ticks so every hit registers
				target.f_19802_ = 0;

				// Apply consistent damage
				float finalDamage = FramePunchProcedure.getArmorPiercingDamage(baseDamage, player);
				target.m_6469_(player.m_269291_().m_269075_(player), finalDamage);

				// Sound
				world.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 1.5f);
			}

			// Actualizar efecto visual base según chant
			if (isChanting) {
				runCommand(player, "/photon fx photon:meleebarrageblue entity @s 0 1.8 0 0 0 0 1 1 1 0 true true look");
			} else {
				runCommand(player, "/photon fx photon:meleebarrage entity @s 0 1.6 0 0 0 0 1 1 1 0 true true look");
			}
		}

		// ── SPAWN FIST-TRAIL FRAME (every tick, cosmetic) ─────────
		if (!isChanting) {
			// 4 duplicas simultáneas
			spawnFistTrailFrame(world, player, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					player.m_146908_(), player.m_146909_(), ticksRemaining, false);
			spawnFistTrailFrame(world, player, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					player.m_146908_(), player.m_146909_(), ticksRemaining + 2, false);
			spawnFistTrailFrame(world, player, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					player.m_146908_(), player.m_146909_(), ticksRemaining + 4, false);
			spawnFistTrailFrame(world, player, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					player.m_146908_(), player.m_146909_(), ticksRemaining + 7, false);
		} else {
			spawnFistTrailFrame(world, player, player.m_20185_(), player.m_20186_() + 0.15, player.m_20189_(),
					player.m_146908_(), player.m_146909_(), ticksRemaining, true);
		}

		// ── Decrement ─────────────────────────────────────────────
		pd.m_128405_("barrageTicksRemaining", ticksRemaining - 1);
	}

	private static void finishBarrage(Player player, CompoundTag pd) {
		pd.m_128379_("chosoBarraging", false); // Clear the script control key
		pd.m_128405_("barrageTicksRemaining", 0);

		// Remove slowness and movement_stun
		player.m_21195_(MobEffects.f_19597_);
		MobEffect movementStun = ForgeRegistries.MOB_EFFECTS
				.getValue(new ResourceLocation("cursedfate", "movement_stun"));
		if (movementStun != null)
			player.m_21195_(movementStun);
			
		// Reset the reaction state of nearby players
		if (player.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
			// Only players in the box grown 5 m around this player get the end packet. The global
			// flag reset below covers the rest once no barrage is running.
			AABB area = player.m_20191_().m_82400_(5.0);
			sl.m_45976_(ServerPlayer.class, area).forEach(sp -> {
				if (sp.getPersistentData().m_128471_("addon_reactionSent")) {
					sp.getPersistentData().m_128473_("addon_reactionSent");
					NaoyaAddon.PACKET_HANDLER.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
						new com.evvania.naoyaaddon.network.PlayReactionPacket(sp.m_19879_(), 0));
				}
			});
		}

		// Update capability
		player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(playerVars -> {
			NaoyaAddonVariables.PlayerVariables variables = playerVars;
			variables.ChosoBarraging = false;
			variables.IsArrogantBeatdown = false;
			variables.syncPlayerVariables(player);
		});
		
		// Clear the reaction flag for all online players, once no other player's barrage is still running
		if (player.m_20194_() != null) {
			List<ServerPlayer> players = player.m_20194_().m_6846_().m_11314_();
			// chosoBarraging for this player was already cleared at the top of this method, so
			// only another player's running barrage stops the global reset. Moving that clear
			// below this check would make the finishing player always block it.
			if (players.stream().anyMatch(p -> p.getPersistentData().m_128471_("chosoBarraging"))) return;
			for (ServerPlayer ep : players) {
				ep.getPersistentData().m_128379_("addon_reactionSent", false);
			}
		}
	}

	/**
	 * Immediately cancels an active Barrage.
	 */
	public static void cancelBarrage(Entity entity) {
		if (!(entity instanceof Player player))
			return;
		CompoundTag pd = player.getPersistentData();
		if (!pd.m_128471_("chosoBarraging"))
			return;
		finishBarrage(player, pd);
	}

	// ════════════════════════════════════════════════════════════
	//  FIST-TRAIL FRAME — cosmetic
	// ════════════════════════════════════════════════════════════
	private static void spawnFistTrailFrame(LevelAccessor world, Player player,
			double x, double y, double z, float yaw, float pitch,
			int slot, boolean isArrogant) {
		if (!(world instanceof ServerLevel sl))
			return;
		try {
			ProjectionFrameEntity frame = new ProjectionFrameEntity(ModEntities.PROJECTION_FRAME.get(), sl);
			frame.m_6034_(x, y, z);
			frame.setOwnerRot(yaw, pitch);
			frame.setFistTrail(true);
			frame.setArrogantBeatdown(isArrogant);
			// Frame index grows as the barrage runs. At ticksRemaining 80 the four no-chant frames
			// get 0, -2, -4 and -7. At ticksRemaining 1 they get 79, 77, 75 and 72, so the copies
			// trail each other by those offsets.
			frame.setFrameIndex(80 - slot);
			frame.setOwnerId(player.m_19879_());
			sl.m_7967_(frame);
		} catch (Exception ignored) {
		}
	}

	// ════════════════════════════════════════════════════════════
	//  START BARRAGE
	// ════════════════════════════════════════════════════════════
	private static boolean startBarrage(LevelAccessor world, double x, double y, double z,
			Player player, CompoundTag pd) {
		// Leer CE actual
		double ce = parseDouble(getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s CursedEnegry"));
		double ceCost = 100;
		if (ce < ceCost) {
			runCommand(player, "/title @s actionbar {\"text\":\"Not enough cursed energy!\",\"color\":\"red\"}");
			return false;
		}

		long now = player.m_9236_().m_46467_();
		pd.m_128379_("chosoBarraging", true);
		pd.m_128405_("barrageTicksRemaining", BARRAGE_DURATION_TICKS);

		// Consume CE
		runCommand(player, "/cursedfate Addon AddCursedEnergy @s -" + new java.text.DecimalFormat("#").format(ceCost));

		// Set cooldown — 18 s
		SetAbilityCooldownProcedure.setCooldownForAbility(player, 117.0, 18.0);
		pd.m_128356_("addon_barrageCd", now + 240); // 12 segundos = 240 ticks

		// Check if the player has a chant → "Incessant Beatdown" mode
		boolean arrogant = DodgeProcedure.hasChant(player);

		// Update capability
		player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(playerVars -> {
			NaoyaAddonVariables.PlayerVariables variables = playerVars;
			variables.ChosoBarraging = true;
			variables.IsArrogantBeatdown = arrogant;
			variables.syncPlayerVariables(player);
		});

		// Slowness for the barrage duration
		player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, BARRAGE_DURATION_TICKS, 4, false, false));
		return true;
	}

	// ════════════════════════════════════════════════════════════
	//  ORBITAL BARRAGE
	// ════════════════════════════════════════════════════════════

	/** Inicia o encadena la ráfaga orbital. Un solo toque — no necesita mantenerse. */
	public static void startOrbitalBarrage(LevelAccessor world, Player player) {
		if (world.m_5776_()) return;
		CompoundTag pd = player.getPersistentData();

		// No iniciar si ráfaga normal está activa
		if (pd.m_128471_("chosoBarraging")) return;

		long now = player.m_9236_().m_46467_();

		// ── Orbital activa: encadenar vuelta adicional (cooldown anti-spam: 15 ticks) ──
		if (pd.m_128471_("orbitalBarrageActive")) {
			// Presses closer than 15 ticks to the last accepted press are ignored. A press past
			// MAX_LAPS still updates the press time but adds no lap.
			if (now - pd.m_128454_("orbitalLastPressTime") < 15L) return;
			pd.m_128356_("orbitalLastPressTime", now);
			int laps = pd.m_128451_("orbitalLapCount");
			// lapCount starts at 1, so with MAX_LAPS 2 only one extra lap can be chained. It
			// restarts the step count, giving 16 more hits from the press. The chain sound pitch
			// is 0.8 + 1 * 0.3 = 1.1.
			if (laps < MAX_LAPS) {
				pd.m_128405_("orbitalStep", 0);
				pd.m_128405_("orbitalTickCounter", 0);
				pd.m_128405_("orbitalLapCount", laps + 1);
				player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11986_,
						SoundSource.PLAYERS, 1.5f, 0.8f + laps * 0.3f);
			}
			return;
		}

		if (SetAbilityCooldownProcedure.isOnCooldown(player, 117.0)) return;

		// Coste
		double ce = parseDouble(getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s CursedEnegry"));
		if (ce < ORBITAL_CE_COST) {
			runCommand(player, "/title @s actionbar {\"text\":\"Not enough cursed energy!\",\"color\":\"red\"}");
			return;
		}

		// Buscar objetivo
		AABB area = player.m_20191_().m_82400_(5.0);
		List<LivingEntity> targets = world.m_6443_(LivingEntity.class, area,
				e -> e != player && e.m_6084_() && player.m_142582_(e));
		// With nothing visible in range, this returns before any CE or cooldown is spent.
		if (targets.isEmpty()) return;
		// The nearest visible living entity becomes the orbit target.
		targets.sort(Comparator.comparingDouble(e -> e.m_20270_(player)));
		LivingEntity target = targets.get(0);

		// Consumir CE y cooldown
		runCommand(player, "/cursedfate Addon AddCursedEnergy @s -"
				+ new java.text.DecimalFormat("#").format(ORBITAL_CE_COST));
		SetAbilityCooldownProcedure.setCooldownForAbility(player, 117.0, 18.0);

		double cx = target.m_20185_();
		double cy = player.m_20186_();   // cy = pies del JUGADOR fijo (no los del target)
		double cz = target.m_20189_();

		// Guardar estado
		pd.m_128379_("orbitalBarrageActive", true);
		pd.m_128405_("orbitalStep", 0);
		pd.m_128405_("orbitalTickCounter", 0);
		pd.m_128405_("orbitalLapCount", 1);
		pd.m_128356_("orbitalLastPressTime", now);
		pd.m_128405_("orbitalTargetId", target.m_19879_());
		pd.m_128347_("orbitalCenterX", cx);
		pd.m_128347_("orbitalCenterY", cy);
		pd.m_128347_("orbitalCenterZ", cz);

		// Sin gravedad para el jugador durante la órbita
		player.m_20242_(true);

		player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
			cap.ChosoBarraging = true;
			cap.OrbitalBarrageActive = true;
			cap.IsArrogantBeatdown = false;
			cap.syncPlayerVariables(player);
		});

		// Invulnerabilidad breve al iniciar
		player.f_19802_ = 52;

		// Golpe inicial
		player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11986_, SoundSource.PLAYERS, 1.5f, 0.6f);
		runCommand(player, "/photon fx photon:meleepunch entity @s 0 1.1 0 0 0 0 1.5 1.5 1.5 0 true true look");

		// Orientar al jugador hacia el target desde el inicio, misma fórmula que la órbita
		double dxInit = cx - (cx + Math.cos(0.0) * ORBITAL_RADIUS);
		double dzInit = cz - (cz + Math.sin(0.0) * ORBITAL_RADIUS);
		float initYaw = (float)(Math.atan2(dzInit, dxInit) * (180.0 / Math.PI)) - 90.0f;
		player.f_20883_ = initYaw; player.f_20884_ = initYaw;
		player.f_20885_ = initYaw; player.f_20886_ = initYaw;
	}

	/** Tickea la ráfaga orbital. */
	public static void tickOrbitalBarrage(Player player) {
		CompoundTag pd = player.getPersistentData();
		if (!pd.m_128471_("orbitalBarrageActive")) return;

		int counter     = pd.m_128451_("orbitalTickCounter") + 1;
		pd.m_128405_("orbitalTickCounter", counter);

		int    step = pd.m_128451_("orbitalStep");
		double cx   = pd.m_128459_("orbitalCenterX");
		double cy   = pd.m_128459_("orbitalCenterY");
		double cz   = pd.m_128459_("orbitalCenterZ");

		// Fase dentro del paso actual; golpe en fase 0
		int phase = (counter - 1) % TICKS_PER_STEP;
		double lerpT = (double) phase / TICKS_PER_STEP;

		// Terminar solo si ya se completaron todos los pasos (sin importar la fase)
		if (step >= ORBITAL_STEPS) {
			finishOrbitalBarrage(player, pd);
			return;
		}

		// Interpolación entre posición actual y siguiente
		double angle0 = 2.0 * Math.PI * step       / ORBITAL_STEPS;
		double angle1 = 2.0 * Math.PI * (step + 1) / ORBITAL_STEPS;
		double a = angle0 + (angle1 - angle0) * lerpT;
		double tx = cx + Math.cos(a) * ORBITAL_RADIUS;
		double tz = cz + Math.sin(a) * ORBITAL_RADIUS;

		// Mover jugador
		player.m_6034_(tx, cy, tz);
		player.m_20334_(0.0, 0.0, 0.0);
		
		// Sync position to the player and everyone tracking them
		if (player instanceof ServerPlayer sp) {
			// The packet yaw uses the same formula as moveYaw below, so tracking clients get the
			// server-side heading.
			NaoyaAddon.PACKET_HANDLER.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
					new com.evvania.naoyaaddon.network.SyncPlayerPosPacket(sp.m_19879_(), tx, cy, tz,
					(float)(Math.atan2(cz - tz, cx - tx) * (180.0 / Math.PI)) - 90.0f, player.m_146909_()));
		}
		
		player.f_19864_ = true;
		// Orientar al jugador hacia el centro (centro - pos = dirección al target)
		double dxToTarget = cx - tx;
		double dzToTarget = cz - tz;
		// Yaw 0 faces +Z. At step 0 the player sits at cx + 3, so dx = -3 and dz = 0. atan2 gives
		// 180°, so yaw is 90, facing -X toward the target.
		float moveYaw = (float)(Math.atan2(dzToTarget, dxToTarget) * (180.0 / Math.PI)) - 90.0f;
		player.f_20883_ = moveYaw; player.f_20884_ = moveYaw;
		player.f_20885_ = moveYaw; player.f_20886_ = moveYaw;
		player.m_146922_(moveYaw); player.f_19859_ = moveYaw;

		// ── Projection frame — se queda quieto en donde el jugador pasó ──
		if (player.m_9236_() instanceof ServerLevel sl) {
			try {
				ProjectionFrameEntity frame = new ProjectionFrameEntity(
						ModEntities.PROJECTION_FRAME.get(), sl);
				frame.m_6034_(tx, cy, tz);
				frame.setOwnerRot(moveYaw, 0.0f);
				frame.setOrbitalFrame(true);
				frame.setFrozen(true);        // posición fija — NO sigue al jugador
				frame.setOwnerId(player.m_19879_());
				sl.m_7967_(frame);
			} catch (Exception ignored) {}
		}

		// Target clavado al centro cada tick
		Entity tEnt = player.m_9236_().m_6815_(pd.m_128451_("orbitalTargetId"));
		if (tEnt instanceof LivingEntity lt && lt.m_6084_()) {
			// The target is pinned at the stored centre every tick. Its Y comes from the player's
			// feet at start, so the target is moved to that height.
			lt.m_6034_(cx, cy, cz);
			lt.m_20334_(0.0, 0.0, 0.0);
			lt.f_19864_ = true;
		}

		// Solo golpea en fase 0 (una vez por paso)
		if (phase == 0) {
			if (tEnt instanceof LivingEntity target && target.m_6084_()) {
				float damage = 0.5f;
				// 0.5 becomes 0.55 with a chant, before the armour-piercing adjustment. The chant
				// is checked on every hit here, not stored at start as in the normal barrage.
				if (DodgeProcedure.hasChant(player)) damage *= 1.1f;
				target.f_19802_ = 0;
				float finalDmg = FramePunchProcedure.getArmorPiercingDamage(damage, player);
				target.m_6469_(player.m_269291_().m_269333_(player), finalDmg);
				target.m_20334_(0.0, 0.0, 0.0);
				target.f_19864_ = true;
			}
			// Balanceo de brazo: MAIN_HAND en cada golpe
			player.m_21011_(InteractionHand.MAIN_HAND, true);
			// Sonido escala con número de vueltas encadenadas
			float pitch = 1.0f + (pd.m_128451_("orbitalLapCount") - 1) * 0.3f;
			player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2f,
					pitch + step * 0.06f);
			// Steps 0, 3, 6, 9, 12 and 15 fire, giving six punch effects per lap.
			if (step % 3 == 0)
				runCommand(player, "/photon fx photon:meleepunch entity @s 0 1.1 0 0 0 0 1.0 1.0 1.0 0 true true look");
			pd.m_128405_("orbitalStep", step + 1);
		}
	}

	private static void finishOrbitalBarrage(Player player, CompoundTag pd) {
		pd.m_128379_("orbitalBarrageActive", false);
		pd.m_128405_("orbitalStep", 0);
		pd.m_128405_("orbitalTickCounter", 0);
		pd.m_128405_("orbitalLapCount", 0);

		player.m_20242_(false);  // restaurar gravedad
		player.f_19802_ = 0;     // quitar invulnerabilidad

		// Golpe final
		Entity tEnt = player.m_9236_().m_6815_(pd.m_128451_("orbitalTargetId"));
		if (tEnt instanceof LivingEntity t) {
			float dmg = 5.0f;
			t.f_19802_ = 0;
			float finalDmg = FramePunchProcedure.getArmorPiercingDamage(dmg, player);
			t.m_6469_(player.m_269291_().m_269333_(player), finalDmg);
			t.f_19864_ = true;
			// Warp sound
			player.m_9236_().m_5594_(null, t.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 2.5f, 0.4f);
			// Impact sound
			player.m_9236_().m_5594_(null, t.m_20183_(), SoundEvents.f_12601_, SoundSource.PLAYERS, 1.2f, 1.3f);
			// VFX de golpe grande
			runCommand(player, "/photon fx photon:meleepunch entity @s 0 1.1 0 0 0 0 3.0 3.0 3.0 0 true true look");
			runCommand(player, "/photon fx photon:screen_shake instance 0 1.1 0 0 0 0 1 1 1 0 false true look");
		}
		pd.m_128405_("orbitalTargetId", 0);

		player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
			cap.ChosoBarraging = false;
			cap.OrbitalBarrageActive = false;
			cap.IsArrogantBeatdown = false;
			cap.syncPlayerVariables(player);
		});
	}

	/**
	 * Cancela la ráfaga orbital activa y restaura al jugador.
	 */
	public static void cancelOrbitalBarrage(Entity entity) {
		if (!(entity instanceof Player player)) return;
		CompoundTag pd = player.getPersistentData();
		if (!pd.m_128471_("orbitalBarrageActive")) return;
		finishOrbitalBarrage(player, pd);
	}

	// ── Helpers ────────────────────────────────────────────────
	public static String getCommandResult(Entity entity, String command) {
		StringBuilder output = new StringBuilder();
		// On the client, or with no server, the command is never run and the result is the empty
		// string.
		if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
			try {
				// This sink appends the text of every message the command sends back, so the
				// datapack's printed value returns as a string.
				CommandSource consumer = new CommandSource() {
					@Override
					public void m_213846_(Component component) {
						output.append(component.getString());
					}

					@Override
					public boolean m_6999_() {
						return true;
					}

					@Override
					public boolean m_7028_() {
						return true;
					}

					@Override
					public boolean m_6102_() {
						return false;
					}
				};
				entity.m_20194_().m_129892_()
						.m_230957_(
								new CommandSourceStack(consumer, entity.m_20182_(), entity.m_20155_(),
										entity.m_9236_() instanceof ServerLevel _level ? _level : null, 4,
										entity.m_7755_().getString(), entity.m_5446_(),
										entity.m_9236_().m_7654_(), entity),
								command);
			} catch (Exception ignored) {
			}
		}
		return output.toString();
	}

	/**
	 * Returns the first signed decimal in the text, so "CE: 120.5 / 300" gives 120.5. Text with no
	 * digits gives 0, which fails any CE check.
	 */
	public static double parseDouble(String s) {
		try {
			java.util.regex.Matcher m = java.util.regex.Pattern
					.compile("-?\\d+(\\.\\d+)?")
					.matcher(s);
			if (m.find())
				return Double.parseDouble(m.group());
		} catch (Exception ignored) {
		}
		return 0;
	}

	public static void runCommand(Player player, String command) {
		if (!player.m_9236_().m_5776_() && player.m_20194_() != null) {
			player.m_20194_().m_129892_()
					.m_230957_(
							new CommandSourceStack(CommandSource.f_80164_, player.m_20182_(), player.m_20155_(),
									player.m_9236_() instanceof ServerLevel _level ? _level : null, 4,
									player.m_7755_().getString(), player.m_5446_(),
									player.m_9236_().m_7654_(), player),
							command);
		}
	}
}
