package com.evvania.naoyaaddon.procedures;

import com.evvania.naoyaaddon.NaoyaAddon;
import com.evvania.naoyaaddon.entity.ModEntities;
import com.evvania.naoyaaddon.entity.NaoyaNPCEntity;
import com.evvania.naoyaaddon.entity.ProjectionFrameEntity;
import com.evvania.naoyaaddon.network.FrameTiltPacket;
import com.evvania.naoyaaddon.network.PlayReactionPacket;

import cursedfate.network.CursedfateModVariables;

import java.util.List;
import java.util.Random;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * State machine controller for the Naoya NPC's combat AI.
 */
public class NaoyaNPCCombatProcedure {

	private static final Random RANDOM = new Random();
	private static final double MAX_OUTPUT = 150.0;

	// States
	private static final String STATE_IDLE = "idle";
	private static final String STATE_PROJ_DASH = "proj_dash";
	private static final String STATE_BURST_DASH = "burst_dash";
	private static final String STATE_FRAME_PUNCH = "frame_punch";
	private static final String STATE_FOLLOWUP_KICK = "followup_kick";
	private static final String STATE_GRAB_THROW = "grab_throw"; // Grab, spin, then throw
	private static final String STATE_DODGE = "dodge";
	private static final String STATE_PARRY = "parry"; // Parry Kick
	private static final String STATE_BARRAGE = "barrage"; // Melee Barrage
	private static final String STATE_FLOW_BLOCK = "flow_block";
	private static final String STATE_ORBITAL_BARRAGE = "orbital_barrage"; // Flow version of Barrage
	private static final String STATE_STAR_BLITZ = "star_blitz"; // Flow version of Followup Kick
	private static final String STATE_MOCK = "mock"; // Taunt Logic
	
	private static final String[] HR_MOCK_PHRASES = {
		"A monkey like you...",
		"You're nothing without cursed energy.",
		"A pathetic imitation of Toji..."
	};

	private static final String[] HR_LOW_HP_MOCK_PHRASES = {
		"What's wrong?",
		"You're nothing like Toji.",
		"What a waste."
	};

	// Cooldowns (ticks)
	private static final int CD_PROJ_DASH = 300;   // 15s
	private static final int CD_BURST_DASH = 400;  // 20s
	private static final int CD_FRAME_PUNCH = 300; // 15s
	private static final int CD_FOLLOWUP_KICK = 300; // 15s
	private static final int CD_GRAB_THROW = 400;  // 20s
	private static final int CD_DODGE = 200;       // 10s
	private static final int CD_PARRY = 200;       // 10s
	private static final int CD_BARRAGE = 400;     // 20s
	private static final int CD_FLOW_BLOCK = 300;  // 15s
	
	// Multipliers
	private static final float NORMAL_CD_MULT = 1.5f;
	private static final float HR_CD_MULT = 0.6f;
	private static final float FLOW_CD_MULT = 0.7f;
	private static final float FLOW_DMG_MULT = 1.5f;
	
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null) return;
		if (world.m_5776_()) return;
		
		if (entity instanceof NaoyaNPCEntity npc) {
			LivingEntity target = npc.m_5448_();
			
			// No target? Reset to Idle
			if (target == null || !target.m_6084_()) {
				// Losing the target drops to idle without stamping cooldowns, so an interrupted
				// move can be used again right away.
				resetState(npc);
				return;
			}
			
			CompoundTag data = npc.getPersistentData();
			long now = npc.m_9236_().m_46467_();
			
			boolean isHREnemy = isHeavenlyRestriction(target);
			// Rewritten every tick, so the stored flags always reflect the current target and
			// health.
			data.m_128379_("targetIsHR", isHREnemy);
			
			// Check for Flow state (below 30% HP)
			boolean inFlow = npc.m_21223_() < npc.m_21233_() * 0.3f;
			data.m_128379_("npcFlow", inFlow);
			
			// Flow mechanics
			if (inFlow) {
				// Keep the Flow buffs active (refresh every tick — short duration wears off constantly)
				npc.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 20, 2, false, false)); // Speed III
				npc.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 20, 1, false, false)); // Resistance II
				// The aura command runs once per entry into Flow. Clearing the flag on leaving
				// lets it replay if Flow starts again.
				if (!npc.flowVfxAppliedMemory) {
					AbilityNamesProcedure.runCommand(npc, "/photon fx photon:cursedenergyaurablue entity @s 0 0 0 0 0 0 1 1 1 0 true true look");
					npc.flowVfxAppliedMemory = true;
				}
			} else {
				npc.flowVfxAppliedMemory = false;
			}
			
			// ---- STATE MACHINE ----
			String state = data.m_128461_("npcState");
			if (state.isEmpty()) state = STATE_IDLE;
			
			switch (state) {
				case STATE_IDLE -> handleIdle(npc, target, world, data, now, inFlow, isHREnemy);
				case STATE_PROJ_DASH -> handleProjectionDash(npc, target, world, data, now, inFlow);
				case STATE_BURST_DASH -> handleBurstDash(npc, target, world, data, now, inFlow);
				case STATE_FRAME_PUNCH -> handleFramePunch(npc, target, world, data, now, inFlow);
				case STATE_FOLLOWUP_KICK -> handleFollowupKick(npc, target, world, data, now, inFlow);
				case STATE_GRAB_THROW -> handleGrabThrow(npc, target, world, data, now, inFlow);
				case STATE_DODGE -> handleDodge(npc, target, world, data, now, inFlow);
				case STATE_PARRY -> handleParry(npc, target, world, data, now, inFlow);
				case STATE_BARRAGE -> handleBarrage(npc, target, world, data, now, inFlow);
				case STATE_FLOW_BLOCK -> handleFlowBlock(npc, target, world, data, now, inFlow);
				case STATE_ORBITAL_BARRAGE -> handleOrbitalBarrage(npc, target, world, data, now, inFlow);
				case STATE_STAR_BLITZ -> handleStarBlitz(npc, target, world, data, now, inFlow);
				case STATE_MOCK -> handleMock(npc, target, world, data, now, inFlow);
				// An unrecognised state returns to idle without stamping any cooldown.
				default -> setState(npc, STATE_IDLE);
			}
		}
	}
	
	private static void handleIdle(NaoyaNPCEntity npc, LivingEntity target, LevelAccessor world, CompoundTag data, long now, boolean flow, boolean isHR) {
		double dist = npc.m_20270_(target);
		// Mock keeps a fixed 200-tick cooldown that ignores cdMult, and it is checked before every
		// other move, so up close against HR targets it is rolled each idle tick.
		float rawMult = isHR ? HR_CD_MULT : NORMAL_CD_MULT;
		// Cooldown scale. Normal targets get 1.5 and Heavenly Restriction targets 0.6, and Flow
		// multiplies either by 0.7. For CD_GRAB_THROW (400) that gives 600 ticks normally, 240
		// against HR, 420 in Flow, and about 168 in Flow against HR. The int cast truncates.
		float cdMult = flow ? (FLOW_CD_MULT * rawMult) : rawMult;

		// ---- MOCK: only against Heavenly Restriction targets up close ----
		if (isHR && dist < 12 && RANDOM.nextInt(100) < 8 && isOffCooldown(data, "cdMock", now, 200)) { 
			// 8% chance for mock, 200-tick cooldown
			setState(npc, STATE_MOCK);
			data.m_128405_("npcStateTick", 0);
			// Check health to decide which mock to play
			boolean lowHealth = target.m_21223_() < target.m_21233_() * 0.35f;
			if (lowHealth) {
				String[] pool = HR_LOW_HP_MOCK_PHRASES;
				data.m_128359_("mockPhrase", pool[RANDOM.nextInt(pool.length)]);
			} else {
				String[] pool = HR_MOCK_PHRASES;
				data.m_128359_("mockPhrase", pool[RANDOM.nextInt(pool.length)]);
			}
			return;
		}

		// Basic Melee Range Decisions
		if (dist < 6.0) {
			// Grab Throw: 60% chance when close
			if (isOffCooldown(data, "cdGrabThrow", now, (int)(CD_GRAB_THROW * cdMult)) && Math.random() < 0.60) {
				// Grab is checked before the relaunch, so a framed target within 6 blocks may be
				// grabbed instead of kicked.
				setState(npc, STATE_GRAB_THROW);
				data.m_128405_("npcStateTick", 0);
				return;
			}
			
			// Relaunch: if target is in frame, strike it again with kick
			if (target.getPersistentData().m_128471_("inFrame") && isOffCooldown(data, "cdFollowupKick", now, (int)(CD_FOLLOWUP_KICK * cdMult))) {
				setState(npc, STATE_FOLLOWUP_KICK);
				data.m_128405_("npcStateTick", 0);
				return;
			}
		}

		// Flow Defense: If we recently took damage, defend
		if (npc.m_21225_() != null && now - data.m_128454_("lastDamageTime") < 20) {
			// Outside Flow a recent hit triggers the block. In Flow it instead gives a 50% Parry
			// chance within 4 blocks. The block state is never entered while in Flow.
			if (!flow && isOffCooldown(data, "cdFlowBlock", now, (int)(CD_FLOW_BLOCK * cdMult))) {
				setState(npc, STATE_FLOW_BLOCK);
				data.m_128405_("npcStateTick", 0);
				return;
			}
			// Flow-state Parry: if close and just got hit, instantly Parry Kick
			if (flow && dist < 4.0 && isOffCooldown(data, "cdParry", now, (int)(CD_PARRY * cdMult))) {
				if (Math.random() < 0.50) { // 50% chance to parry when already in Flow
					setState(npc, STATE_PARRY);
					data.m_128405_("npcStateTick", 0);
					return;
				}
			}
		}
		// Track damage time for hit-aware parry
		if (npc.f_20916_ == npc.f_20917_ && npc.f_20916_ > 0) {
			// The stamp is written after the check above, so the 20-tick window compares against
			// damage recorded on earlier ticks.
			data.m_128356_("lastDamageTime", now);
		}

		// Gap closers when far from the target
		if (dist > 8.0) {
			// Burst Dash: 50% chance
			if (isOffCooldown(data, "cdBurstDash", now, (int)(CD_BURST_DASH * cdMult)) && Math.random() < 0.5) {
				setState(npc, STATE_BURST_DASH);
				data.m_128405_("npcStateTick", 0);
				// Waypoints must be stored before the first handleBurstDash tick, which reads
				// burstWPCount and the burstWP_ keys.
				precalcBurstDashWaypoints(npc, target, data);
				return;
			}
			if (isOffCooldown(data, "cdProjDash", now, (int)(CD_PROJ_DASH * cdMult))) {
				setState(npc, STATE_PROJ_DASH);
				data.m_128405_("npcStateTick", 0);
				return;
			}
		}

		// Global cooldown between close-range attacks
		if (!isOffCooldown(data, "cdGlobal", now, (int)(40 * cdMult))) return;

		// After the global gap, attacks are rolled only within 4 blocks. Between 4 and 8 blocks no
		// attack starts and the NPC stays idle.
		if (dist < 4.0) {
			// Close-range strikes: Frame Punch, Followup Kick / Star Blitz, Barrage / Orbital Barrage
			boolean canFrame = isOffCooldown(data, "cdFramePunch", now, (int)(CD_FRAME_PUNCH * cdMult));
			boolean canKick = isOffCooldown(data, "cdFollowupKick", now, (int)(CD_FOLLOWUP_KICK * cdMult));
			boolean canBarrage = isOffCooldown(data, "cdBarrage", now, (int)(CD_BARRAGE * cdMult));

			if (canFrame || canKick || canBarrage) {
				double r = Math.random();
				// Roughly 33% Frame Punch, 33% kick (framed targets only), and the rest Barrage.
				// When the rolled move is on cooldown or the target is not framed, the chain falls
				// through to the next available move, so a ready Barrage takes most failed rolls.
				if (r < 0.33 && canFrame) {
					setState(npc, STATE_FRAME_PUNCH);
					data.m_128405_("npcStateTick", 0);
				} else if (r < 0.66 && canKick && target.getPersistentData().m_128471_("inFrame")) {
					// Only against framed targets here
					if (flow) {
						setState(npc, STATE_STAR_BLITZ);
						data.m_128405_("npcStateTick", 0);
						data.m_128405_("starBlitzHitCount", 0);
					} else {
						setState(npc, STATE_FOLLOWUP_KICK);
						data.m_128405_("npcStateTick", 0);
					}
				} else if (canBarrage) {
					// Check if Flow is active for Orbital Barrage (replaces normal barrage)
					if (flow) {
						setState(npc, STATE_ORBITAL_BARRAGE);
						data.m_128405_("npcStateTick", 0);
						data.m_128405_("orbitalStep", 0);
						data.m_128405_("orbitalLapCount", 1); // Starts at lap 1
						data.m_128347_("orbitalCenterX", target.m_20185_());
						data.m_128347_("orbitalCenterY", target.m_20186_());
						data.m_128347_("orbitalCenterZ", target.m_20189_());
					} else {
						setState(npc, STATE_BARRAGE);
						data.m_128405_("npcStateTick", 0);
					}
				} else if (canKick) {
					if (flow) {
						setState(npc, STATE_STAR_BLITZ);
						data.m_128405_("npcStateTick", 0);
						data.m_128405_("starBlitzHitCount", 0);
					} else {
						setState(npc, STATE_FOLLOWUP_KICK);
						data.m_128405_("npcStateTick", 0);
					}
				} else if (canFrame) {
					setState(npc, STATE_FRAME_PUNCH);
					data.m_128405_("npcStateTick", 0);
				}
			}
		}
	}

	private static void handleProjectionDash(NaoyaNPCEntity npc, LivingEntity target, LevelAccessor world, CompoundTag data, long now, boolean flow) {
		int tick = data.m_128451_("npcStateTick");
		// In Flow the dash lasts 30 ticks at speed 2.0 instead of 20 at 1.5. The Speed effect
		// below runs 5 ticks longer than the dash.
		int maxTicks = flow ? 30 : 20;
		double speed = flow ? 2.0 : 1.5;

		if (tick == 0) {
			// Initial -> Sound
			playSound(world, npc, "naoyaaddon:projection_dash", 1.0f, 1.0f);
			// Speed boost for the dash duration
			npc.m_7292_(new MobEffectInstance(MobEffects.f_19596_, maxTicks + 5, 4, false, false));
		}

		// Freeze NPC Pathfinding so we can control velocity manually
		npc.m_21573_().m_26573_();

		// Keep moving into target
		if (tick < maxTicks && npc.m_20270_(target) > 2.5) {
			// Forward Momentum
			Vec3 direction = target.m_20182_().m_82546_(npc.m_20182_()).m_82541_();
			npc.m_20334_(direction.f_82479_ * speed, direction.f_82480_ * 0.5, direction.f_82481_ * speed);
			npc.f_19864_ = true; // Force position update

			// Rotation Lock to Target
			double dx = target.m_20185_() - npc.m_20185_();
			double dz = target.m_20189_() - npc.m_20189_();
			if (dx != 0 || dz != 0) {
				// Yaw from the horizontal offset: a target straight along +z (dx 0, dz 1) gives
				// atan2 = 90°, minus 90 = 0°. The dx/dz guard avoids an undefined angle when the
				// positions coincide.
				float lockedYaw = (float)(Math.atan2(dz, dx) * (180D / Math.PI)) - 90F;
				npc.m_146922_(lockedYaw);
				npc.m_5618_(lockedYaw);
				npc.m_5616_(lockedYaw);
				npc.f_19859_ = lockedYaw;
				npc.f_20884_ = lockedYaw;
				npc.f_20886_ = lockedYaw;
			}
			
			// Spawn Frame Trail
			if (tick % 3 == 0 && world instanceof ServerLevel serverLevel) {
				ProjectionFrameEntity frame = ModEntities.PROJECTION_FRAME.get().m_20615_(serverLevel);
				if (frame != null) {
					frame.m_6034_(npc.m_20185_(), npc.m_20186_(), npc.m_20189_());
					frame.setOwnerRot(npc.m_146908_(), 0); // Project forward
					frame.setOwnerId(npc.m_19879_());
					serverLevel.m_7967_(frame);
				}
				serverLevel.m_8767_(ParticleTypes.f_123759_, npc.m_20185_(), npc.m_20186_() + 0.5, npc.m_20189_(), 5, 0.3, 0.3, 0.3, 0.05);
			}

			// Check Hit
			if (npc.m_20270_(target) < 3.0 && tick > 5) {
				// A hit only lands while the distance is between 2.5 and 3.0 blocks after tick 5.
				// The movement branch requires more than 2.5, and at 2.5 or less the else branch
				// ends the dash.
				npc.m_6674_(InteractionHand.MAIN_HAND);
				boolean inFrame = target.getPersistentData().m_128471_("inFrame");
				if (inFrame) {
					// The frame lock is cleared by this hit, so a framed target is tilted once and
					// the Followup Kick relaunch in idle no longer sees it as framed.
					target.getPersistentData().m_128379_("inFrame", false); // consume lock
					// Tell the client to tilt the frame
					if (target instanceof ServerPlayer sp) {
						NaoyaAddon.PACKET_HANDLER.send(
								PacketDistributor.PLAYER.with(() -> sp),
								new FrameTiltPacket(target.m_19879_(), 60f, 40f)
						);
					}
				}
				float dmg = FramePunchProcedure.getArmorPiercingDamage(6.0f, npc);
				target.m_6469_(target.m_269291_().m_269333_(npc), dmg);
				target.m_20256_(direction.m_82490_(2.5)); // Knock back
				target.f_19864_ = true; // Force knockback physics update
				// Crit visual — emit crit particles at entity center
				if (world instanceof ServerLevel sl) {
					sl.m_8767_(ParticleTypes.f_123797_,
							target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
							20, 0.5, 0.5, 0.5, 0.3);
				}
				playSound(world, npc, null, 0, 0);
				world.m_5594_(null, target.m_20183_(), SoundEvents.f_12313_, SoundSource.HOSTILE, 1.5f, 0.8f);
				world.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 0.5f, 1.5f);

				endState(npc, data, now, "cdProjDash");
				return;
			}

			data.m_128405_("npcStateTick", tick + 1);
		} else {
			endState(npc, data, now, "cdProjDash");
		}
	}

	private static void precalcBurstDashWaypoints(NaoyaNPCEntity npc, LivingEntity target, CompoundTag data) {
		Vec3 startPos = npc.m_20182_();
		Vec3 targetPos = target.m_20182_();
		int wpCount = 8;
		for (int i = 0; i < wpCount; i++) {
			// Eight waypoints at fractions 1/8 to 8/8 of the start-to-target line. The last one
			// (frac 1.0) sits exactly on the target's position at the moment of the dash decision.
			double frac = (double)(i + 1) / wpCount;
			Vec3 point = startPos.m_165921_(targetPos, frac);
			// Alternating sideways offset that shrinks toward the target, for sweeping S-curves
			double swayAmount = (i % 2 == 0 ? 1.5 : -1.5);
			Vec3 playerRight = targetPos.m_82546_(startPos).m_82541_().m_82537_(new Vec3(0, 1, 0));
			// Sway shrinks linearly to zero: waypoint 0 is pushed 1.3125 blocks to one side (1.5 *
			// 0.875), waypoint 1 is pushed 1.125 blocks to the other, and the final waypoint has
			// no offset.
			Vec3 swayOffset = playerRight.m_82490_(swayAmount * (1.0 - frac));
			Vec3 finalWp = point.m_82549_(swayOffset);

			data.m_128347_("burstWP_" + i + "_x", finalWp.f_82479_);
			data.m_128347_("burstWP_" + i + "_y", finalWp.f_82480_);
			data.m_128347_("burstWP_" + i + "_z", finalWp.f_82481_);
		}
		data.m_128405_("burstWPCount", wpCount);
	}

	private static void handleBurstDash(NaoyaNPCEntity npc, LivingEntity target, LevelAccessor world, CompoundTag data, long now, boolean flow) {
		int tick = data.m_128451_("npcStateTick");
		int wpCount = data.m_128451_("burstWPCount");
		
		if (tick == 0) {
			npc.m_21573_().m_26573_(); // Halt pathfinding while moving manually
			world.m_5594_(null, npc.m_20183_(), SoundEvents.f_11983_, SoundSource.HOSTILE, 1.0f, 1.5f);
			if (flow) {
				applyFrameToTarget(npc, target, world);
			}
		}
		
		// Teleport along the precalculated path
		if (tick < wpCount) {
			// One waypoint is consumed per tick, so the dash lasts wpCount ticks. The path is
			// fixed when the dash is chosen and does not follow the target afterwards.
			double tx = data.m_128459_("burstWP_" + tick + "_x");
			double ty = data.m_128459_("burstWP_" + tick + "_y");
			double tz = data.m_128459_("burstWP_" + tick + "_z");
			
			if (tick % 2 == 0 && world instanceof ServerLevel serverLevel) {
				ProjectionFrameEntity frame = ModEntities.PROJECTION_FRAME.get().m_20615_(serverLevel);
				if (frame != null) {
					frame.m_6034_(npc.m_20185_(), npc.m_20186_(), npc.m_20189_());
					frame.setOwnerRot(npc.m_146908_(), 0);
					frame.setOwnerId(npc.m_19879_());
					serverLevel.m_7967_(frame);
				}
			}
			
			// Calculate rotation so frame faces forward
			double dx2 = tx - npc.m_20185_();
			double dz2 = tz - npc.m_20189_();
			if (dx2 != 0 || dz2 != 0) {
				float lockedYaw = (float)(Math.atan2(dz2, dx2) * (180D / Math.PI)) - 90F;
				npc.m_146922_(lockedYaw);
				npc.m_5618_(lockedYaw);
				npc.m_5616_(lockedYaw);
				npc.f_19859_ = lockedYaw;
				npc.f_20884_ = lockedYaw;
				npc.f_20886_ = lockedYaw;
			}
			
			npc.m_6021_(tx, ty, tz);
			
			// Step sounds
			if (tick % 2 == 0) {
				playSound(world, npc, "naoyaaddon:projection_dash", 0.7f, 1.2f + (float)(Math.random() * 0.3));
			}
			
			float baseSpecialDmg = flow ? 21.0f : 19.0f;
			// The dash damage is split into three parts. For base 19: 19 * 0.2 / 8 = 0.475 per
			// waypoint (3.8 over the path), 11.4 at the crash, and 3.8 stored as crash damage.
			// That is 20% + 60% + 20%.
			float gradualDmg = baseSpecialDmg * 0.2f / wpCount;
			target.m_6469_(target.m_269291_().m_269333_(npc), gradualDmg);
			// Remove i-frames so continuous dash deals continuous damage even through damage immunity
			target.f_19802_ = 0;
			
		} else if (tick == wpCount) {
			float baseSpecialDmg = flow ? 21.0f : 19.0f;
			float remainingDmg = baseSpecialDmg * 0.6f; // The crash deals the last 20%
			target.m_6469_(target.m_269291_().m_269333_(npc), remainingDmg);
			target.f_19802_ = 0; // Bypass i-frames on finisher too
			
			Vec3 awayVec = target.m_20182_().m_82546_(npc.m_20182_()).m_82541_();
			target.m_20334_(awayVec.f_82479_ * 3.5, 1.2, awayVec.f_82481_ * 3.5);
			target.f_19864_ = true;
			
			// Crash sound
			world.m_5594_(null, target.m_20183_(), SoundEvents.f_12313_, SoundSource.HOSTILE, 1.5f, 0.8f);

			// Mark the target as a thrown projectile that deals crash damage
			target.getPersistentData().m_128350_("customFlowCrashDamage", baseSpecialDmg * 0.2f);
			// The target's data is marked so the crash damage stored above can be applied while it
			// flies. The owner id ties it back to this NPC.
			target.getPersistentData().m_128379_("flowThrownProjectile", true);
			target.getPersistentData().m_128405_("flowThrownTicks", 0);
			target.getPersistentData().m_128405_("flowOwnerId", npc.m_19879_());

		} else if (tick > wpCount + 10) {
			// Ticks wpCount + 1 through wpCount + 10 do nothing, giving the launched target time
			// to fly before the NPC returns to idle at tick wpCount + 11.
			endState(npc, data, now, "cdBurstDash");
			return;
		}
		
		data.m_128405_("npcStateTick", tick + 1);
	}

	private static void handleFramePunch(NaoyaNPCEntity npc, LivingEntity target, LevelAccessor world, CompoundTag data, long now, boolean flow) {
		int tick = data.m_128451_("npcStateTick");

		if (tick == 0) {
			npc.m_21573_().m_26573_(); // stop pathfinding completely for tracking
			npc.m_21563_().m_24960_(target, 360, 90);
		}

		// STRIKE FRAME
		if (tick == 3) {
			// The strike resolves on tick 3 and the state ends on tick 5. Being out of range (over
			// 5.5) or out of the facing cone still stamps the full cooldown.
			npc.m_6674_(InteractionHand.MAIN_HAND);
			// RANGE CHECK: Only hit if reasonably close (allows parry window)
			double strikeDist = npc.m_20270_(target);
			if (strikeDist > 5.5) {
				endState(npc, data, now, "cdFramePunch");
				return;
			}
			// FACING CHECK: Don't hit if NPC isn't facing the target
			Vec3 npcLook = npc.m_20154_().m_82541_();
			Vec3 toTarget = target.m_20182_().m_82546_(npc.m_20182_()).m_82541_();
			double dot = npcLook.m_82526_(toTarget);
			// Target must be within 60° of the look direction
			if (dot < 0.5) {
				endState(npc, data, now, "cdFramePunch");
				return;
			}
			// EXPLICIT DAMAGE
			float dmg = FramePunchProcedure.getArmorPiercingDamage(8.0f, npc);
			target.m_6469_(target.m_269291_().m_269333_(npc), dmg);
			
			applyFrameToTarget(npc, target, world);

			// Flow Lunge
			if (flow) {
				// The lunge is horizontal only, 3.5 blocks/tick along the look, and is added to
				// the current velocity rather than replacing it.
				Vec3 lunge = new Vec3(npcLook.f_82479_, 0, npcLook.f_82481_).m_82541_().m_82490_(3.5);
				npc.m_20256_(npc.m_20184_().m_82549_(lunge));
				npc.f_19864_ = true;
				world.m_5594_(null, npc.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0f, 1.5f);
				
				// Shatter flag for the target's frame
				target.getPersistentData().m_128405_("flowShatterTicks", 15);
			}
		}

		if (tick >= 5) {
			endState(npc, data, now, "cdFramePunch");
			return;
		}

		data.m_128405_("npcStateTick", tick + 1);
	}

	// ---- FOLLOWUP KICK ----
	// Tick 0: face target
	// Tick 5: kick strike + knockback, breaks the frame lock
	// Tick 15: end state
	private static void handleFollowupKick(NaoyaNPCEntity npc, LivingEntity target, LevelAccessor world, CompoundTag data, long now, boolean flow) {
		int tick = data.m_128451_("npcStateTick");

		int KICK_TICK = 5;
		int DONE = KICK_TICK + 5 + 5;

		if (tick == 0) {
			npc.m_21573_().m_26573_();
			npc.m_21563_().m_24960_(target, 360, 90);
			playSound(world, npc, "naoyaaddon:subsonic", 1.0f, 1.0f);
		}

		// Kick strike
		if (tick == KICK_TICK) {
			if (npc.m_20270_(target) < 6.0) {
				float kickDmg = FramePunchProcedure.getArmorPiercingDamage(8.0f, npc);
				// The kick needs less than 6 blocks on tick 5. A miss still runs the full 15 ticks
				// and stamps the cooldown.
				target.m_6469_(target.m_269291_().m_269333_(npc), kickDmg);

				// Break the frame lock
				target.getPersistentData().m_128379_("inFrame", false);

				// Knockback Away
				Vec3 away = target.m_20182_().m_82546_(npc.m_20182_()).m_82541_();
				target.m_20256_(away.m_82490_(1.5).m_82520_(0, 0.5, 0));
				target.f_19864_ = true;

				world.m_5594_(null, target.m_20183_(), SoundEvents.f_12313_, SoundSource.HOSTILE, 1.5f, 0.8f);
				if (world instanceof ServerLevel sl) {
					sl.m_8767_(ParticleTypes.f_123813_, target.m_20185_(), target.m_20186_() + 1, target.m_20189_(), 2, 0.5, 0.5, 0.5, 0.1);
				}
			}
		}

		// Done
		if (tick >= DONE) {
			endState(npc, data, now, "cdFollowupKick");
			return;
		}

		data.m_128405_("npcStateTick", tick + 1);
	}

	// ---- GRAB THROW ----
	// Tick 0: grab the target if within 6 blocks
	// Ticks 1-19: a framed target is held in front of the NPC; otherwise the NPC spins with the target
	// Tick 20: Throw
	// Tick 30: End state
	private static void handleGrabThrow(NaoyaNPCEntity npc, LivingEntity target, LevelAccessor world, CompoundTag data, long now, boolean flow) {
		int tick = data.m_128451_("npcStateTick");
		boolean inFrame = target.getPersistentData().m_128471_("inFrame");
		
		int SPIN_TICKS = 5;
		int SPIN_DURATION = 15;
		// 5 + 15 + 10 = 30: the throw is at tick 20 and the state ends at tick 30.
		int DONE = SPIN_TICKS + SPIN_DURATION + 10;

		npc.m_21573_().m_26573_(); // Keep NPC locked in place

		if (tick == 0) {
			double dist = npc.m_20270_(target);
			if (dist < 6.0) {
				target.getPersistentData().m_128379_("isGrabbed", true);
				
				float grabDmg = FramePunchProcedure.getArmorPiercingDamage(flow ? 3.5f : 3.0f, npc);
				target.m_6469_(target.m_269291_().m_269333_(npc), grabDmg);

				// Store grab start yaw
				data.m_128350_("grabStartYaw", npc.m_146908_());
			} else {
				endState(npc, data, now, "cdGrabThrow");
				return;
			}
		}

		// HOLD / SPIN
		else if (tick < SPIN_TICKS + SPIN_DURATION) {
			// inFrame is read at the top of every tick, so if the frame lock expires during the
			// hold the target switches from being held in front to the spin.
			if (target.getPersistentData().m_128471_("isGrabbed")) {
				if (inFrame) {
					// Framed target: hold it
					npc.m_21563_().m_24960_(target, 360, 90);

					// Keep target right in front of NPC (like holding them physically)
					Vec3 fwd = new Vec3(target.m_20185_() - npc.m_20185_(), 0, target.m_20189_() - npc.m_20189_()).m_82541_();
					if (fwd.m_82556_() == 0) {
						fwd = Vec3.m_82498_(0, npc.m_146908_()); // default forward if zero
					}
					Vec3 heldPos = npc.m_20182_().m_82549_(fwd.m_82490_(1.5)).m_82520_(0, npc.m_20206_() / 2.0f, 0);
					target.m_6021_(heldPos.f_82479_, heldPos.f_82480_, heldPos.f_82481_);
					target.m_20334_(0, 0, 0);
					target.f_19864_ = true;
				} else {
					// Spin logic (Arc):
					int spinTick = tick - SPIN_TICKS;
					// Ticks 1 to 4 clamp to spinTick 0, holding the target at the start yaw. Ticks
					// 5 to 19 then sweep spinTick 0 to 14, which is 0° to 336° of the turn.
					if (spinTick < 0) spinTick = 0;
					// 360 degree rotation
					float baseYaw = data.m_128457_("grabStartYaw");
					float yaw = baseYaw + (float)Math.toDegrees((double)spinTick / SPIN_DURATION * Math.PI * 2);
					npc.m_146922_(yaw);
					npc.m_5618_(yaw);
					npc.m_5616_(yaw);

					// Place target in front of NPC
					double rad = Math.toRadians(yaw);
					double fx = -Math.sin(rad);
					double fz = Math.cos(rad);
					target.m_6034_(npc.m_20185_() + fx * 1.5, npc.m_20186_() + 0.6, npc.m_20189_() + fz * 1.5);
					target.m_20256_(Vec3.f_82478_);
					target.f_19864_ = true;
				}
			}
		}

		// THROW RELEASE
		if (tick == SPIN_TICKS + SPIN_DURATION) {
			// Only a target still marked as grabbed is thrown. The throw goes along the NPC's yaw
			// at release, which after a spin is the last spin angle.
			if (target.getPersistentData().m_128471_("isGrabbed")) {
				target.getPersistentData().m_128379_("isGrabbed", false);
				// Remove frame lock before the throw
				target.getPersistentData().m_128379_("inFrame", false);

				// Throw the target away: high knockback and upward force
				float launchForce = flow ? 4.0f : 2.5f;
				Vec3 faceDir = Vec3.m_82498_(0, npc.m_146908_()).m_82541_();
				target.m_20334_(faceDir.f_82479_ * launchForce, 0.8, faceDir.f_82481_ * launchForce);
				target.f_19864_ = true;
				playSound(world, npc, "naoyaaddon:heavy_punch", 1.0f, 1.0f);
			}
		}

		// The isGrabbed flag is cleared again here so a grab that was never thrown does not leave
		// the target flagged after the state ends.
		if (tick >= DONE) {
			// Ensure it's released just in case
			if (target != null && target.getPersistentData().m_128471_("isGrabbed")) {
				target.getPersistentData().m_128379_("isGrabbed", false);
			}
			endState(npc, data, now, "cdGrabThrow");
			return;
		}

		data.m_128405_("npcStateTick", tick + 1);
	}

	// ---- DODGE ----
	// Tick 0: Spawn a frozen frame behind the NPC and burst it in the "dodgeDir" direction
	private static void handleDodge(NaoyaNPCEntity npc, LivingEntity target, LevelAccessor world, CompoundTag data, long now, boolean flow) {
		int tick = data.m_128451_("npcStateTick");
		int DONE = 12;

		if (tick == 0) {
			npc.m_21573_().m_26573_();
			world.m_5594_(null, npc.m_20183_(), SoundEvents.f_11983_, SoundSource.HOSTILE, 1.0f, 1.5f);
			// 1. Frame Spawn
			if (world instanceof ServerLevel serverLevel) {
				try {
					com.evvania.naoyaaddon.entity.ProjectionFrameEntity frameEntity = com.evvania.naoyaaddon.entity.ModEntities.PROJECTION_FRAME.get().m_20615_(serverLevel);
					if (frameEntity != null) {
						frameEntity.m_6034_(npc.m_20185_(), npc.m_20186_(), npc.m_20189_());
						frameEntity.setOwnerRot(npc.m_146908_() + 180, 0);
						frameEntity.setFrozen(true); // Stationary decoy
						frameEntity.setFrameIndex(1);
						frameEntity.setDodgeVariant(0); // 0 for Stationary Dodge Frame
						frameEntity.setOwnerId(npc.m_19879_());
						serverLevel.m_7967_(frameEntity);
					}
				} catch (Exception ignored) {
					// Entity registry lookup — safe fallback if entity type missing
				}
			}

			// 2. Horizontal burst
			String dir = data.m_128461_("dodgeDir");
			// An empty or unknown dodgeDir gives a zero shift: the decoy frame is still spawned
			// but the NPC does not move. The dodge animation treats anything other than duck or
			// left as right.
			Vec3 shift = Vec3.f_82478_;
			Vec3 lookVec = npc.m_20154_();

			// Left is the look vector's horizontal part rotated 90°, (z, 0, -x). Right is its
			// negation. Duck uses the reversed look, which may include a vertical part.
			if (dir.equals("left")) {
				shift = new Vec3(lookVec.f_82481_, 0, -lookVec.f_82479_).m_82541_(); // Perpendicular Left
			} else if (dir.equals("right")) {
				shift = new Vec3(-lookVec.f_82481_, 0, lookVec.f_82479_).m_82541_(); // Perpendicular Right
			} else if (dir.equals("duck")) {
				// Duck: slide backwards
				shift = lookVec.m_82490_(-1.0).m_82541_();
			}
			
			// Apply the burst as velocity
			npc.m_20256_(shift.m_82490_(1.5));
			npc.f_19864_ = true;
		}

		// Finish
		if (tick >= DONE) {
			endState(npc, data, now, "cdDodge");
			return;
		}
		data.m_128405_("npcStateTick", tick + 1);
	}

	// ---- PARRY KICK ----
	// Tick 0: kick with knockback if the target is within 4 blocks
	// Ends after 25 ticks
	private static void handleParry(NaoyaNPCEntity npc, LivingEntity target, LevelAccessor world, CompoundTag data, long now, boolean flow) {
		int tick = data.m_128451_("npcStateTick");
		int DONE = 25;

		if (tick == 0) {
			npc.m_21573_().m_26573_(); // Hold still in parry stance
			
			// Play parry stance sound
			world.m_5594_(null, npc.m_20183_(), SoundEvents.f_12346_, SoundSource.HOSTILE, 1.0f, 0.8f);
			
			// If already close, instant parry kick
			if (npc.m_20270_(target) < 4.0) {
				// The parry kick is resolved only on tick 0. A target that moves into range later
				// is not hit, and the stance just runs out at tick 25.
				float parryDmg = FramePunchProcedure.getArmorPiercingDamage(4.0f, npc);
				target.m_6469_(target.m_269291_().m_269333_(npc), parryDmg);
				// Knockback
				Vec3 away = target.m_20182_().m_82546_(npc.m_20182_()).m_82541_();
				target.m_20256_(away.m_82490_(0.8).m_82520_(0, 0.2, 0));
				target.f_19864_ = true;
			}
		}

		if (tick >= DONE) {
			endState(npc, data, now, "cdParry");
			return;
		}

		data.m_128405_("npcStateTick", tick + 1);
	}

	// ---- MELEE BARRAGE ----
	// Hits every 3 ticks while the target stays within 5 blocks.
	// If the target gets away early, chase it and end the state.
	// In Flow: longer duration and a slam at tick 65.
	private static void handleBarrage(NaoyaNPCEntity npc, LivingEntity target, LevelAccessor world, CompoundTag data, long now, boolean flow) {
		int tick = data.m_128451_("npcStateTick");
		
		int DONE = flow ? 80 : 60;
		
		if (tick == 0) {
			npc.m_21573_().m_26573_(); // Lock pathfinding
			
			// Slow the NPC for the barrage
			npc.m_7292_(new MobEffectInstance(MobEffects.f_19597_, DONE + 5, 4, false, false));
			
			// Trigger reaction animation on a nearby player target
			if (npc.m_20270_(target) <= 5.0 && target instanceof Player player) {
				// The reaction packet is sent once, on tick 0, and only when the target is a
				// player within 5 blocks. Its length matches DONE.
				NaoyaAddon.PACKET_HANDLER.send(
						PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
						new PlayReactionPacket(player.m_19879_(), DONE)
				);
			}
		}

		if (tick < DONE) {
			npc.m_21563_().m_24960_(target, 360, 90);

			// Chase if too far
			if (npc.m_20270_(target) > 5.0 && tick < 50) {
				// Drop the slowness so the chase isn't slowed
				npc.m_21195_(MobEffects.f_19597_);
				// Leaving the 5-block range only aborts the barrage before tick 50. After that the
				// NPC keeps swinging in place until DONE. Slowness is removed before the chase
				// because endState leaves effects alone.
				npc.m_21573_().m_5624_(target, 1.8); // Sprint towards target
				
				double dx = target.m_20185_() - npc.m_20185_();
				double dz = target.m_20189_() - npc.m_20189_();
				if (dx != 0 || dz != 0) {
					float rotY = (float)(Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
					npc.m_146922_(rotY); npc.m_5618_(rotY); npc.m_5616_(rotY);
				}

				endState(npc, data, now, "cdBarrage");
				return;
			}

			// Melee Assault
			int barrageStart = 0;
			// Normal mode hits on ticks 0, 3, ..., 57 (20 hits) and ends at 60. Flow hits on ticks
			// 0 to 45 (16 hits), slams at tick 65 and ends at 80.
			int barrageEnd = flow ? 48 : 60;
			
			if (tick >= barrageStart && tick < barrageEnd) {
				if (tick % 3 == 0) {
					npc.m_6674_(InteractionHand.MAIN_HAND);
					
					float hitDmg = 1.5f;
					float exactDamage = FramePunchProcedure.getArmorPiercingDamage(hitDmg, npc);
					
					target.m_6469_(target.m_269291_().m_269333_(npc), exactDamage);
					// Both counters are zeroed after each 1.5 hit so the next hit three ticks
					// later is not absorbed. The 5-tick stun is refreshed on every hit and keeps
					// the target held between hits.
					target.f_19802_ = 0; // Reset invulnerability ticks
					target.f_20916_ = 0; // Reset hurt time
					
					world.m_5594_(null, target.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 0.6f, 1.0f + (float)(Math.random() * 0.4));
					AbilityNamesProcedure.runCommand(npc, "/photon fx photon:meleebarrageblue entity @s 0 1.8 0 0 0 0 1 1 1 0 true true look");
					
					if (world instanceof ServerLevel sl) {
						int[] offsets = {0, 2, 4, 7};
						for (int off : offsets) {
							ProjectionFrameEntity frame = ModEntities.PROJECTION_FRAME.get().m_20615_(sl);
							if (frame != null) {
								frame.m_6034_(npc.m_20185_(), npc.m_20186_(), npc.m_20189_());
								frame.setOwnerRot(npc.m_146908_(), npc.m_146909_());
								frame.setFistTrail(true);
								frame.setArrogantBeatdown(true);
								frame.setFrameIndex(tick - off); 
								frame.setOwnerId(npc.m_19879_());
								sl.m_7967_(frame);
							}
						}
					}
					
					// Pull target slightly toward the NPC
					Vec3 pull = npc.m_20182_().m_82546_(target.m_20182_()).m_82541_().m_82490_(0.15);
					target.m_20256_(target.m_20184_().m_82549_(pull));
					
					MobEffect stunEffect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate", "movement_stun"));
					if (stunEffect != null) {
						target.m_7292_(new MobEffectInstance(stunEffect, 5, 0, false, false));
					}
				}
			}
			
			// Flow Slam
			if (flow && tick == 65) {
				npc.m_6674_(InteractionHand.MAIN_HAND);
				
				float slamDmg = FramePunchProcedure.getArmorPiercingDamage(5.0f, npc);
				target.m_6469_(target.m_269291_().m_269333_(npc), slamDmg);
				world.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0f, 1.0f);
				if (world instanceof ServerLevel sl) {
					sl.m_8767_(ParticleTypes.f_123813_, target.m_20185_(), target.m_20186_() + 1, target.m_20189_(), 5, 1, 1, 1, 0.1);
				}
			}
			
			data.m_128405_("npcStateTick", tick + 1);
			return;
		}

		// Remove the slowness and return to idle
		npc.m_21195_(MobEffects.f_19597_);
		endState(npc, data, now, "cdBarrage");
	}

	// ---- FLOW BLOCK ----
	// Tick 0: Resistance and Slowness, particles.
	// Ticks 1-40: particles every 5 ticks. Deal 0 damage to target.
	// Finish: 15s CD.
	private static void handleFlowBlock(NaoyaNPCEntity npc, LivingEntity target, LevelAccessor world, CompoundTag data, long now, boolean flow) {
		int tick = data.m_128451_("npcStateTick");
		// Resistance IV and Slowness IV run 45 ticks and are removed at tick 40. Any other source
		// of those effects is removed with them.
		int DONE = 40;
		if (tick == 0) {
			npc.m_21573_().m_26573_();
			npc.m_7292_(new MobEffectInstance(MobEffects.f_19606_, DONE + 5, 3, false, false)); // Damage Resistance IV
			npc.m_7292_(new MobEffectInstance(MobEffects.f_19597_, DONE + 5, 3, false, false)); // Slowness IV
			if (world instanceof ServerLevel sl) {
				sl.m_8767_(ParticleTypes.f_123810_, npc.m_20185_(), npc.m_20186_() + 1.5, npc.m_20189_(), 15, 0.8, 0.8, 0.8, 0.02);
			}
		}
		if (tick % 5 == 0 && world instanceof ServerLevel sl) {
			sl.m_8767_(ParticleTypes.f_123810_, npc.m_20185_(), npc.m_20186_() + 1.0, npc.m_20189_(), 3, 0.5, 0.5, 0.5, 0.01);
		}
		if (tick >= DONE) {
			npc.m_21195_(MobEffects.f_19606_);
			npc.m_21195_(MobEffects.f_19597_);
			endState(npc, data, now, "cdFlowBlock");
			return;
		}
		data.m_128405_("npcStateTick", tick + 1);
	}

	// ---- ORBITAL BARRAGE ----
	// Flow version of Barrage.
	// The NPC circles the target's locked position for 2 laps of 16 steps, striking on every step,
	// then finishes with a heavy hit.
	private static void handleOrbitalBarrage(NaoyaNPCEntity npc, LivingEntity target, LevelAccessor world, CompoundTag data, long now, boolean flow) {
		int tick = data.m_128451_("npcStateTick");
		int step = data.m_128451_("orbitalStep");
		int lap = data.m_128451_("orbitalLapCount"); // 1 = First lap, 2 = Second lap
		double cx = data.m_128459_("orbitalCenterX");
		double cy = data.m_128459_("orbitalCenterY");
		double cz = data.m_128459_("orbitalCenterZ");
		
		int totalSteps = 16;
		double orbitRadius = 3.0;
		int totalLaps = 2; // Two distinct rounds
		
		if (tick == 0) {
			npc.m_21573_().m_26573_();
			world.m_5594_(null, npc.m_20183_(), SoundEvents.f_11986_, SoundSource.HOSTILE, 1.5f, 0.6f);
			AbilityNamesProcedure.runCommand(npc, "/photon fx photon:meleepunch entity @s 0 1.1 0 0 0 0 1.5 1.5 1.5 0 true true look");
		}

		// Step runs 0 to 15 on each lap. When step reaches 16 on lap 2, this tick deals the
		// finisher instead of an orbit hit. That gives 32 orbit hits on ticks 0 to 31 and the
		// finisher on tick 32.
		if (step >= totalSteps) {
			if (lap >= totalLaps) {
				// End of Lap 2 - Final Impact burst
				target.m_20334_(0,0,0);
				
				float finalDmg = FramePunchProcedure.getArmorPiercingDamage(5.0f, npc);
				target.m_6469_(target.m_269291_().m_269333_(npc), finalDmg);
				world.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.5f, 1.0f);
				world.m_5594_(null, target.m_20183_(), SoundEvents.f_11668_, SoundSource.HOSTILE, 1.5f, 0.5f);
				
				// Final VFX burst
				AbilityNamesProcedure.runCommand(npc, "/photon fx photon:meleepunch entity @s 0 1.5 0 0 0 0 3.0 3.0 3.0 0 true true look");
				
				endState(npc, data, now, "cdBarrage");
				return;
			} else {
				// Reset for Lap 2
				step = 0;
				// Lap 2 starts on this same tick at step 0, so the step-0 hit of lap 2 directly
				// follows step 15 of lap 1 with no pause.
				lap++;
				data.m_128405_("orbitalStep", step);
				data.m_128405_("orbitalLapCount", lap);
				world.m_5594_(null, npc.m_20183_(), SoundEvents.f_11986_, SoundSource.HOSTILE, 1.5f, 0.8f + lap * 0.3f);
			}
		}
		
		// 16 steps around a 3-block radius is 22.5° per tick. The centre is the target's position
		// saved when the move started and is never updated, so the target is pinned back to it
		// every step.
		double theta = (double) step * 2.0 * Math.PI / totalSteps;
		double fx = cx + Math.cos(theta) * orbitRadius;
		double fz = cz + Math.sin(theta) * orbitRadius;
		
		// 1. Teleport Naoya to the circle point
		npc.m_6021_(fx, cy, fz);
		
		// 2. Lock look at the center so he doesn't turn his back
		npc.m_21563_().m_24950_(cx, cy + target.m_20206_() / 2.0f, cz, 360, 90);
		npc.f_20883_ = npc.f_20885_;
		npc.m_146922_(npc.f_20885_);
		
		// Spawn Frame tracer
		if (world instanceof ServerLevel sl) {
			ProjectionFrameEntity frame = ModEntities.PROJECTION_FRAME.get().m_20615_(sl);
			if (frame != null) {
				frame.m_6034_(fx, cy, fz);
				float frameYaw = (float)(Math.atan2(cz - fz, cx - fx) * (180D / Math.PI)) - 90F;
				frame.setOwnerRot(frameYaw, 0);
				frame.setOrbitalFrame(true);
				frame.setFrozen(true);
				frame.setOwnerId(npc.m_19879_());
				sl.m_7967_(frame);
			}
		}
		
		// 3. Pin the target at the center
		target.m_6034_(cx, cy, cz);
		// 4. Damage ticks (Flicker effect)
		float hitDmg = FramePunchProcedure.getArmorPiercingDamage(0.5f, npc);
		target.f_19802_ = 0; // No invuln issues during flicker
		target.m_6469_(target.m_269291_().m_269333_(npc), hitDmg); 
		target.m_20334_(0, 0, 0); 
		target.f_19864_ = true;

		npc.m_21011_(InteractionHand.MAIN_HAND, true); // Swing arm
		// Lap 1 gives pitch 1.0 and lap 2 gives 1.3. The two sounds add 0.5 and 0.8 on top.
		float pitch = 1.0f + (lap - 1) * 0.3f;
		// Sound pitch bumped up lap by lap
		world.m_5594_(null, npc.m_20183_(), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("naoyaaddon", "projection_dash")), SoundSource.HOSTILE, 0.3f, pitch + 0.5f);
		world.m_5594_(null, npc.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 0.4f, pitch + 0.8f);
		
		data.m_128405_("orbitalStep", step + 1);
		data.m_128405_("npcStateTick", tick + 1);
	}

	// ---- STAR BLITZ ----
	// Every 3 ticks: teleport to the next point of a star (5 blocks around the target),
	// leaving frames along the path, and hit the target.
	// After 5 hits: finisher behind the target that launches it.
	private static void handleStarBlitz(NaoyaNPCEntity npc, LivingEntity target, LevelAccessor world, CompoundTag data, long now, boolean flow) {
		int tick = data.m_128451_("npcStateTick");
		int hitCount = data.m_128451_("starBlitzHitCount");
		
		int BLITZ_DIST = 5;
		
		if (tick == 0) {
			npc.m_21573_().m_26573_();
			world.m_5594_(null, npc.m_20183_(), SoundEvents.f_11893_, SoundSource.HOSTILE, 1.0f, 1.5f);
		}
		
		// 5-hit sequence (dash times)
		if (tick % 3 == 0) {
			// Hits land on ticks 0, 3, 6, 9 and 12 (hitCount 0 to 4). On tick 15 hitCount is 5 but
			// 15 is not above 18, so nothing happens. The finisher runs on tick 21, the next
			// multiple of 3 above 18.
			if (hitCount < 5) {
				// 144° steps around the target (pentagram)
				double angle = hitCount * 2.5132741228718345;
				double offsetX = Math.cos(angle) * BLITZ_DIST;
				double offsetZ = Math.sin(angle) * BLITZ_DIST;
				
				double targetPosX = target.m_20185_() + offsetX;
				double targetPosY = npc.m_20186_(); // keep NPC's y
				double targetPosZ = target.m_20189_() + offsetZ;
				
				// Start of the jump from the old position to the new position
				double startX = npc.m_20185_();
				double startY = npc.m_20186_() + 1.0;
				double startZ = npc.m_20189_();
				
				{
					{
						// Frame stationary at previous star location
						if (world instanceof ServerLevel sl) {
							ProjectionFrameEntity frame = ModEntities.PROJECTION_FRAME.get().m_20615_(sl);
							if (frame != null) {
								frame.m_6034_(startX, startY - 1.0, startZ);
								frame.setOwnerId(npc.m_19879_());
								frame.setOwnerRot(npc.m_146908_(), npc.m_146909_());
								frame.setFrameIndex(hitCount);
								sl.m_7967_(frame);
							}
						}
						npc.m_6021_(targetPosX, targetPosY, targetPosZ);
						
						// Update his body and head orientation towards target immediately
						npc.m_21563_().m_24960_(target, 360, 90);
						npc.f_20883_ = npc.f_20885_;
						npc.m_146922_(npc.f_20885_);
					}
				}
				
				// Spawn 3 intermediate frames along the movement trajectory
				if (world instanceof ServerLevel sl2) {
					int midCount = 3;
					for (int m = 1; m <= midCount; m++) {
						double t = (double)m / (midCount + 1);
						double ix = startX + (targetPosX - startX) * t;
						double iy = startY + (targetPosY - startY) * t;
						double iz = startZ + (targetPosZ - startZ) * t;
						
						ProjectionFrameEntity midFrame = ModEntities.PROJECTION_FRAME.get().m_20615_(sl2);
						if (midFrame != null) {
							midFrame.m_6034_(ix, iy - 1.0, iz); // Center the visual properly
							midFrame.setOwnerId(npc.m_19879_());
							midFrame.setOwnerRot(npc.m_146908_() + (float)((Math.random() - 0.5) * 60), npc.m_146909_() + (float)((Math.random() - 0.5) * 60));
							midFrame.setFrameIndex((int)(Math.random() * 24)); 
							sl2.m_7967_(midFrame);
						}
					}
				}
				
				// Hit
				float exactDamage = FramePunchProcedure.getArmorPiercingDamage(1.5f, npc);
				target.m_6469_(target.m_269291_().m_269333_(npc), exactDamage);
				
				world.m_5594_(null, npc.m_20183_(), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("naoyaaddon", "projection_dash")), SoundSource.HOSTILE, 0.3f, 1.5f);
				world.m_5594_(null, npc.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 0.4f, 1.8f);
				
				// Play meleepunch VFX
				AbilityNamesProcedure.runCommand(npc, "/photon fx photon:meleepunch entity @s 0 1.1 0 0 0 0 1.5 1.5 1.5 0 true true look");
				
				data.m_128405_("starBlitzHitCount", hitCount + 1);
			} else if (tick > 18) {
				// Finisher: teleport just past the target along the NPC's facing
				double angle = npc.m_146908_() * (Math.PI / 180.0);
				// The finisher teleports 1.5 blocks past the target along the NPC's current yaw,
				// then knocks the target along the NPC's look. It ends on the Followup Kick
				// cooldown, which the two moves share.
				double offsetX, offsetZ;
				double BEHIND_OFFSET = 1.5;
				offsetX = -Math.sin(angle) * BEHIND_OFFSET;
				offsetZ = Math.cos(angle) * BEHIND_OFFSET;
				
				npc.m_6021_(target.m_20185_() + offsetX, target.m_20186_(), target.m_20189_() + offsetZ);
				
				npc.m_21563_().m_24960_(target, 360, 90);
				npc.f_20883_ = npc.f_20885_;
				npc.m_146922_(npc.f_20885_);
				
				// Finisher Impact
				float finisherDmg = FramePunchProcedure.getArmorPiercingDamage(5.0f, npc);
				target.m_6469_(target.m_269291_().m_269333_(npc), finisherDmg);
				
				// Launch as Projectile
				target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_11983_, SoundSource.HOSTILE, 1.5f, 0.55f);
				if (target.m_9236_() instanceof ServerLevel sl1) {
					sl1.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() / 2.0f, target.m_20189_(), 20, 0.3, 0.3, 0.3, 0.1);
				}
				
				Vec3 look = npc.m_20154_();
				target.m_20256_(target.m_20184_().m_82520_(look.f_82479_ * 3.0, 0.5, look.f_82481_ * 3.0));
				target.f_19864_ = true;
				target.getPersistentData().m_128379_("flowThrownProjectile", true);
				target.getPersistentData().m_128405_("flowThrownTicks", 0);
				world.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.5f, 1.0f);
				world.m_5594_(null, target.m_20183_(), SoundEvents.f_11668_, SoundSource.HOSTILE, 1.5f, 0.5f);
				
				AbilityNamesProcedure.runCommand(npc, "/photon fx photon:meleepunch entity @s 0 1.5 0 0 0 0 3.0 3.0 3.0 0 true true look");
				
				endState(npc, data, now, "cdFollowupKick");
				return;
			}
		}
		
		data.m_128405_("npcStateTick", tick + 1);
	}

	// ---- MOCK ----
	// Tick 0: Pause and face the target
	// Tick 10: Send the mock phrase to players within 100 blocks
	// Tick 40: End state
	private static void handleMock(NaoyaNPCEntity npc, LivingEntity target, LevelAccessor world, CompoundTag data, long now, boolean flow) {
		int tick = data.m_128451_("npcStateTick");
		int DONE = 40; // Give 2 seconds to finish the idle stand

		if (tick == 0) {
			npc.m_21573_().m_26573_(); // stop pathfinding completely for tracking
			npc.m_21563_().m_24960_(target, 360, 90);
		}

		if (tick == 10) {
			// Send message to everyone close to him so witnesses can hear the mocking
			String msg = data.m_128461_("mockPhrase");
			// Falls back to a normal phrase if the state was entered without mockPhrase being set.
			if (msg.isEmpty()) {
				msg = HR_MOCK_PHRASES[RANDOM.nextInt(HR_MOCK_PHRASES.length)];
			}
			
			// The box is inflated by 100 on every side, so the range is a cube, not a sphere.
			AABB searchArea = npc.m_20191_().m_82400_(100);
			List<Player> nearbyPlayers = npc.m_9236_().m_45976_(Player.class, searchArea);
			MutableComponent chatComp = Component.m_237113_("<Naoya Zenin> " + msg);
			
			for (Player p : nearbyPlayers) {
				p.m_5661_(chatComp, false);
			}
		}

		npc.m_21563_().m_24960_(target, 360, 90);

		if (tick >= DONE) {
			endState(npc, data, now, "cdMock");
			return;
		}

		data.m_128405_("npcStateTick", tick + 1);
	}

	// ---- UTILS ----

	
	private static void applyFrameToTarget(NaoyaNPCEntity npc, LivingEntity target, LevelAccessor world) {
		if (target == null || target == npc) return;
		// An already framed target is left as it is, so a second frame does not extend frameTicks
		// or overwrite the saved rotations.
		if (target.getPersistentData().m_128471_("inFrame")) return;
		
		int holdTicks = 30;
		target.getPersistentData().m_128379_("inFrame", true);
		target.getPersistentData().m_128405_("frameTicks", holdTicks);
		target.getPersistentData().m_128350_("frameYRot", target.m_146908_());
		target.getPersistentData().m_128350_("frameXRot", target.m_146909_());
		target.getPersistentData().m_128350_("frameHeadYRot", target.m_6080_());
		target.getPersistentData().m_128350_("frameBodyYRot", target.f_20883_);
		target.getPersistentData().m_128405_("frameOwnerId", npc.m_19879_());

		// Yaw from the target toward the NPC, in the same convention as the spin above: an NPC
		// straight along +z from the target gives 0°.
		float frameYaw = (float)Math.toDegrees(Math.atan2(-(npc.m_20185_() - target.m_20185_()), npc.m_20189_() - target.m_20189_()));

		if (target instanceof Mob mob) {
			// This is the inverse of the mob's current flag, stored before it is forced on, so the
			// previous AI setting is kept alongside the frame.
			target.getPersistentData().m_128379_("frameHadAi", !mob.m_21525_());
			mob.m_21557_(true);
			mob.m_21573_().m_26573_();
		}

		FramePunchProcedure.broadcastFrameState(world, target.m_19879_(), true, frameYaw, npc.m_19879_());

		MobEffect stunEffect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate", "movement_stun"));
		if (stunEffect != null) {
			target.m_7292_(new MobEffectInstance(stunEffect, holdTicks, 5, false, false));
		}

		// The stun and the Slowness amplifier 9 both last holdTicks (30), matching frameTicks.
		target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, holdTicks, 9, false, false));

		target.m_20334_(0, 0, 0);
		target.f_19864_ = true;

		world.m_5594_(null, target.m_20183_(), SoundEvents.f_11986_, SoundSource.HOSTILE, 1.2f, 0.8f);
	}

	/**
	 * setState also zeroes npcStateTick, so a handler that reaches endState never writes tick + 1
	 * afterwards. Every endState call is followed by a return for this reason.
	 */
	private static void setState(NaoyaNPCEntity npc, String newState) {
		npc.getPersistentData().m_128359_("npcState", newState);
		npc.getPersistentData().m_128405_("npcStateTick", 0);
		// Map states to animation names
		CompoundTag persistence = npc.getPersistentData();
		
		String animName = "empty";

		switch (newState) {
			case STATE_PROJ_DASH -> animName = "Run";
			case STATE_BURST_DASH -> animName = "Run";
			case STATE_FRAME_PUNCH -> animName = "animation.naoya.fixed_tatsu_punch";
			case STATE_FOLLOWUP_KICK -> animName = "animation.naoya.side_kick";
			case STATE_BARRAGE -> animName = "animation.naoya.arrogant_beatdown";
			case STATE_GRAB_THROW -> animName = "animation.naoya.grab_throw_attacker";
			case STATE_DODGE -> {
				String dir = persistence.m_128461_("dodgeDir");
				// Must match the direction handleDodge reads from the same key.
				if (dir.equals("duck")) animName = "animation.naoya.dodge_duck";
				else if (dir.equals("left")) animName = "animation.naoya.dodge_left";
				else animName = "animation.naoya.dodge_right";
			}
			case STATE_PARRY -> animName = "animation.naoya.parry_kick";
			case STATE_FLOW_BLOCK -> animName = "animation.naoya.peak_boost";
			case STATE_ORBITAL_BARRAGE -> animName = "animation.naoya.arrogant_beatdown";
			case STATE_STAR_BLITZ -> animName = "Run";
			case STATE_MOCK -> animName = "Idle";
			case STATE_IDLE -> animName = "empty";
			default -> {}
		}

		// Avoid syncing if animation is already same to save bandwidth
		if (!npc.getSyncedAnimation().equals(animName)) {
			// Comparing first avoids resending an unchanged animation when the same state is
			// re-entered.
			npc.setAnimation(animName);
		}
	}

	// Starts the state's cooldown and the global cooldown, then returns to idle
	private static void endState(NaoyaNPCEntity npc, CompoundTag data, long now, String cooldownKey) {
		// Both stamps are written before returning to idle, so the state's own cooldown and the
		// short global gap between close-range attacks both start on this tick.
		data.m_128356_(cooldownKey, now);
		data.m_128356_("cdGlobal", now);
		setState(npc, STATE_IDLE);
	}

	private static void resetState(NaoyaNPCEntity npc) {
		setState(npc, STATE_IDLE);
	}
	
	/**
	 * Strictly greater than: with duration 200 and a last stamp at tick 1000, the action is usable
	 * from tick 1201. Every cooldown here is measured from the time endState ran, not from when
	 * the move started.
	 */
	private static boolean isOffCooldown(CompoundTag data, String key, long now, int duration) {
		long last = data.m_128454_(key);
		return (now - last) > duration;
	}
	
	private static void playSound(LevelAccessor world, Entity source, String soundName, float vol, float pitch) {
		if (soundName == null) return;
		SoundEvent se = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(soundName));
		if (se != null) {
			world.m_5594_(null, source.m_20183_(), se, SoundSource.HOSTILE, vol, pitch);
		}
	}
	
	private static boolean isHeavenlyRestriction(LivingEntity entity) {
		if (entity instanceof Player player) {
			String technique = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
					.map(cap -> cap.Technique).orElse("");
			if (technique != null) {
				String t = technique.toLowerCase();
				// Case-insensitive substring match on the technique name. A missing capability
				// yields "", so only players can count as HR.
				return t.contains("heavenly") || t.contains("gifted") || t.contains("restriction");
			}
		}
		return false;
	}
}
