/*
 * Runs a combat AI for NaobitoNPCEntity as a state machine. Its current state, a per-state tick
 * counter and its cooldown timestamps are all kept in the NPC's persistent data, so each call to
 * execute resumes where the last one stopped. execute validates the target, works out a low-health
 * "flow" mode that boosts speed and damage and shortens cooldowns, then hands off to one handler
 * chosen by the stored state. handleIdle picks the next skill from distance and cooldowns. Each
 * skill handler steps through timed phases and returns to idle through endState, which stamps that
 * skill's cooldown and a shared global one. Skills also write flags such as inFrame and isGrabbed
 * onto the target's persistent data, and handleIdle and handleGrabThrow read inFrame back.
 */
package com.evvania.naoyaaddon.procedures;

import com.evvania.naoyaaddon.NaoyaAddon;
import com.evvania.naoyaaddon.entity.ModEntities;
import com.evvania.naoyaaddon.entity.NaobitoNPCEntity;
import com.evvania.naoyaaddon.entity.ProjectionFrameEntity;
import com.evvania.naoyaaddon.network.FrameTiltPacket;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds no mutable static state; all per-NPC memory lives in CompoundTag keys, so every NPC can
 * share these static methods.
 */
public class NaobitoNPCCombatProcedure {

   /**
    * These strings are also the stored npcState values; data holding any other string hits the
    * default branch and is rewritten to idle.
    */
   private static final String STATE_IDLE = "idle";
   private static final String STATE_PROJ_DASH = "proj_dash";
   private static final String STATE_BURST_DASH = "burst_dash";
   private static final String STATE_FRAME_PUNCH = "frame_punch";
   private static final String STATE_GRAB_THROW = "grab_throw";

   // Cooldown constants (ticks)
   private static final int CD_PROJ_DASH = 50;
   private static final int CD_BURST_DASH = 100;
   private static final int CD_FRAME_PUNCH = 60;
   private static final int CD_GRAB_THROW = 200;
   /**
    * In flow, cooldowns are multiplied by 0.7 and truncated to int, so the 100-tick burst dash
    * cooldown drops to about 70; handlers that use the damage multiplier raise, for example, the
    * projection dash hit from 7 to 10.5.
    */
   private static final float FLOW_CD_MULT = 0.7f;
   private static final float FLOW_DMG_MULT = 1.5f;

   /**
    * Runs one step of the AI for one NPC; x, y and z are not read, the world argument serves
    * sounds, particles and spawning, and time comes from the NPC's own level.
    */
   public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
      if (entity == null || world.m_5776_())
         return;
      if (!(entity instanceof NaobitoNPCEntity npc))
         return;

      // With no target, or when m_6084_ reports false, the machine is forced back to idle at tick
      // 0, so an interrupted skill does not resume against the next target.
      LivingEntity target = npc.m_5448_();
      if (target == null || !target.m_6084_()) {
         resetState(npc);
         return;
      }

      CompoundTag data = npc.getPersistentData();
      // now, read from the NPC's level, is the clock every cooldown timestamp is stored from and
      // compared against.
      long now = npc.m_9236_().m_46467_();

      // --- Flow Check ---
      boolean flow = npc.m_21223_() < (npc.m_21233_() * 0.30f);
      // Flow is recomputed from scratch on each call: with m_21233_ at 40, flow is true while
      // m_21223_ is below 12 and false again at 12 or more.
      data.m_128379_("npcFlow", flow);

      // Flow Visual & Buffs
      if (flow) {
         // These 20-tick effects are reapplied on each call while flow lasts, so they run out
         // within 20 ticks after flow ends rather than being removed.
         npc.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 20, 2, false, false)); // Speed
         npc.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 20, 1, false, false)); // Jump Boost

         // Apply Visual Once
         if (!npc.flowVfxAppliedMemory) {
            AbilityNamesProcedure.runCommand(npc,
                  "/photon fx photon:cursedenergyaurablue entity @s 0 0 0 0 0 0 1 1 1 0 true true look");
            npc.flowVfxAppliedMemory = true;
         }
      } else {
         npc.flowVfxAppliedMemory = false;
      }

      // A missing or empty key is treated as idle; an unrecognised string is reset to idle and no
      // action runs on this call.
      String state = data.m_128461_("npcState");
      if (state.isEmpty())
         state = STATE_IDLE;

      switch (state) {
         case STATE_IDLE -> handleIdle(npc, target, world, data, now, flow);
         case STATE_PROJ_DASH -> handleProjectionDash(npc, target, world, data, now, flow);
         case STATE_BURST_DASH -> handleBurstDash(npc, target, world, data, now, flow);
         case STATE_FRAME_PUNCH -> handleFramePunch(npc, target, world, data, now, flow);
         case STATE_GRAB_THROW -> handleGrabThrow(npc, target, world, data, now, flow);
         default -> setState(npc, STATE_IDLE);
      }
   }

   // --- State Handlers ---

   private static void handleIdle(NaobitoNPCEntity npc, LivingEntity target, LevelAccessor world, CompoundTag data,
         long now, boolean flow) {
      // Checks run in priority order and each branch that picks a skill also zeroes npcStateTick,
      // so at most one state is chosen per call; if none is chosen the NPC simply stays idle.
      double dist = npc.m_20270_(target);
      float cdMult = flow ? FLOW_CD_MULT : 1.0f;

      // 1. Grab Throw (priority when the target is framed)
      if (dist < 6.0 && target.getPersistentData().m_128471_("inFrame")) {
         // The 80% roll repeats on each idle call while the target is framed, within 6 blocks and
         // off cooldown; a failed roll falls through to the checks below, which can start a frame
         // punch or projection dash instead.
         if (isOffCooldown(data, "cdGrabThrow", now, (int) (CD_GRAB_THROW * cdMult))) {
            if (Math.random() < 0.8) {
               setState(npc, STATE_GRAB_THROW);
               data.m_128405_("npcStateTick", 0);
               return;
            }
         }
      }

      // 2. Movement Skills (Long Range)
      if (dist > 8.0) {
         // Prioritize Burst Dash if far
         if (isOffCooldown(data, "cdBurstDash", now, (int) (CD_BURST_DASH * cdMult))) {
            // Beyond 8 blocks the burst dash is tried first with a 60% roll; its waypoints are
            // computed here, from the positions at this moment, and are not updated as the target
            // moves.
            if (Math.random() < 0.6) {
               setState(npc, STATE_BURST_DASH);
               data.m_128405_("npcStateTick", 0);
               precalcBurstDashWaypoints(npc, target, data);
               return;
            }
         }
         // Fallback to Proj Dash
         if (isOffCooldown(data, "cdProjDash", now, (int) (CD_PROJ_DASH * cdMult))) {
            // This long-range fallback comes before the global lockout check below, so it can
            // start right after another skill has ended.
            setState(npc, STATE_PROJ_DASH);
            data.m_128405_("npcStateTick", 0);
            return;
         }
      }

      // 3. Combat Skills (Close Range)
      // Check general combat CD
      if (!isOffCooldown(data, "cdGlobal", now, (int) (15 * cdMult)))
         return; // Small general lockout to prevent spam-loops

      // Only reached once the global lockout has passed: 15 ticks, or 10 in flow (15 × 0.7
      // truncated). From 4 blocks out, the gap filler is the projection dash.
      if (dist < 4.0) {
         if (isOffCooldown(data, "cdFramePunch", now, (int) (CD_FRAME_PUNCH * cdMult))) {
            setState(npc, STATE_FRAME_PUNCH);
            data.m_128405_("npcStateTick", 0);
         }
      } else {
         // Fill the gap with Proj Dash if CD ready
         if (isOffCooldown(data, "cdProjDash", now, (int) (CD_PROJ_DASH * cdMult))) {
            setState(npc, STATE_PROJ_DASH);
            data.m_128405_("npcStateTick", 0);
         }
      }
   }

   /**
    * Projection dash drives the NPC straight at the target's live position for up to 20 ticks (25
    * in flow), leaving a trail, and lands one hit once it is close; it ends on the hit, on
    * timeout, or once within 2.5 blocks.
    */
   private static void handleProjectionDash(NaobitoNPCEntity npc, LivingEntity target, LevelAccessor world,
         CompoundTag data, long now, boolean flow) {
      int t = data.m_128451_("npcStateTick");
      int duration = flow ? 25 : 20;
      double speed = flow ? 4.0 : 3.0;

      // The speed effect lasts 5 ticks beyond the dash duration, so it covers the whole dash at
      // amplifier 4.
      if (t == 0) {
         playSound(world, npc, "naoyaaddon:projection_dash", 1.0f, 1.0f);
         // Speed Effect
         npc.m_7292_(new MobEffectInstance(MobEffects.f_19596_, duration + 5, 4, false, false));
      }

      npc.m_21573_().m_26573_(); // Stop pathfinding

      if (t < duration && npc.m_20270_(target) > 2.5) {
         // dir is recomputed each call, so the dash homes in; horizontal parts are scaled by speed
         // and the vertical part is halved, e.g. dir (0.6, 0, 0.8) at speed 3 gives motion (1.8,
         // 0, 2.4).
         Vec3 dir = target.m_20182_().m_82546_(npc.m_20182_()).m_82541_();

         // Apply Motion
         npc.m_20334_(dir.f_82479_ * speed, dir.f_82480_ * 0.5, dir.f_82481_ * speed);
         npc.f_19864_ = true;

         // Rotation: Slide-style Strafe (Always face target)
         double dx = target.m_20185_() - npc.m_20185_();
         double dz = target.m_20189_() - npc.m_20189_();
         if (dx != 0 || dz != 0) {
            // atan2(dz, dx) minus 90 turns the offset into a yaw: a target straight along +z gives
            // 90 − 90 = 0, along +x gives 0 − 90 = −90; the dx/dz guard leaves rotation untouched
            // when both stand at the same x and z.
            float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            npc.m_146922_(yaw);
            npc.m_5618_(yaw);
            npc.m_5616_(yaw);
            npc.f_19859_ = yaw;
            npc.f_20884_ = yaw;
            npc.f_20886_ = yaw;
         }

         // Trail
         if (t % 3 == 0 && world instanceof ServerLevel sl) {
            // Trail frames spawn on ticks 0, 3, 6 and so on, each placed at the NPC's position
            // with its yaw and entity id.
            ProjectionFrameEntity frame = (ProjectionFrameEntity) ((EntityType) ModEntities.PROJECTION_FRAME.get())
                  .m_20615_(sl);
            if (frame != null) {
               frame.m_6034_(npc.m_20185_(), npc.m_20186_(), npc.m_20189_());
               frame.setOwnerRot(npc.m_146908_(), 0);
               frame.setOwnerId(npc.m_19879_());
               sl.m_7967_(frame);
            }
            sl.m_8767_(ParticleTypes.f_123759_, npc.m_20185_(), npc.m_20186_() + 0.5, npc.m_20189_(), 5, 0.3, 0.3, 0.3,
                  0.05);
         }

         // Hit Detection
         if (npc.m_20270_(target) < 3.0 && t > 5) {
            // The hit needs both a distance under 3 and t above 5, so ticks 0 to 5 of a dash can
            // never strike.
            npc.m_6674_(InteractionHand.MAIN_HAND);
            npc.triggerAnim("attack_controller", "attack1");

            // --- FRAME BREAK/PUNCH LOGIC ---
            if (target.getPersistentData().m_128471_("inFrame")) {
               // Striking a framed target clears inFrame and, if the target is a player, sends
               // that player a FrameTiltPacket carrying the target's entity id.
               target.getPersistentData().m_128379_("inFrame", false);
               if (target instanceof ServerPlayer sp) {
                  NaoyaAddon.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> sp),
                        new FrameTiltPacket(target.m_19879_(), 60f, 40f));
               }
            }

            // Base 7, or 10.5 in flow, is passed through
            // FramePunchProcedure.getArmorPiercingDamage before being dealt; the knockback reuses
            // this tick's dir scaled by 2.5.
            float dmg = 7.0f * (flow ? FLOW_DMG_MULT : 1.0f);
            float finalDmg = FramePunchProcedure.getArmorPiercingDamage(dmg, npc);
            target.m_6469_(target.m_269291_().m_269333_(npc), finalDmg);
            target.m_20256_(dir.m_82490_(2.5)); // Knockback
            target.f_19864_ = true;

            // Visuals & Sound
            if (world instanceof ServerLevel sl) {
               sl.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 20,
                     0.5, 0.5, 0.5, 0.3);
            }
            world.m_5594_(null, target.m_20183_(), SoundEvents.f_12313_, SoundSource.HOSTILE, 1.5f, 0.8f);
            world.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 0.5f, 1.5f);

            // A hit ends the dash at once, stamping cdProjDash and cdGlobal, so the tick counter
            // is not advanced.
            endState(npc, data, now, "cdProjDash");
            return;
         }

         data.m_128405_("npcStateTick", t + 1);
      } else {
         // Timing out or getting within 2.5 blocks ends the dash without a hit but still starts
         // its cooldown.
         endState(npc, data, now, "cdProjDash");
      }
   }

   // Precompute zigzag waypoints from the NPC to the target
   private static void precalcBurstDashWaypoints(NaobitoNPCEntity npc, LivingEntity target, CompoundTag data) {
      // Builds 8 waypoints at fractions p = 1/8 to 8/8 of the way from the NPC to the target.
      Vec3 start = npc.m_20182_();
      Vec3 end = target.m_20182_();
      int count = 8;
      for (int i = 0; i < count; i++) {
         double p = (i + 1.0) / count;
         // Point on the straight line
         Vec3 pt = start.m_165921_(end, p);
         // Alternating sideways offset, shrinking toward the target
         double waveDir = (i % 2 == 0) ? 1.5 : -1.5;
         // The sideways offset, built from the direction and (0, 1, 0), alternates sign and
         // shrinks by (1 − p): waypoint 0 sits 1.5 × 0.875 = 1.3125 to one side, waypoint 1 sits
         // 1.125 to the other, and waypoint 7 has no offset, landing on the target's starting
         // position.
         Vec3 wave = end.m_82546_(start).m_82541_().m_82537_(new Vec3(0, 1, 0)).m_82490_(waveDir * (1.0 - p));

         Vec3 wp = pt.m_82549_(wave);
         // Each waypoint is stored as three doubles under burstWP_i_x, _y and _z; burstWPCount
         // tells handleBurstDash how many to read.
         data.m_128347_("burstWP_" + i + "_x", wp.f_82479_);
         data.m_128347_("burstWP_" + i + "_y", wp.f_82480_);
         data.m_128347_("burstWP_" + i + "_z", wp.f_82481_);
      }
      data.m_128405_("burstWPCount", count);
   }

   private static void handleBurstDash(NaobitoNPCEntity npc, LivingEntity target, LevelAccessor world, CompoundTag data,
         long now, boolean flow) {
      // With 8 waypoints, ticks 0 to 7 teleport along them dealing small hits, tick 8 is the final
      // kick, ticks 9 to 18 only count, and tick 19, the first above wpCount + 10, ends the state.
      int t = data.m_128451_("npcStateTick");
      int wpCount = data.m_128451_("burstWPCount");

      // Pre-setup
      if (t == 0) {
         npc.m_21573_().m_26573_();
         world.m_5594_(null, npc.m_20183_(), SoundEvents.f_11983_, SoundSource.HOSTILE, 1.0f, 1.5f); // Charge sound
         // Only in flow does the burst open by framing the target, before the first waypoint hit.
         if (flow)
            applyFrameToTarget(npc, target, world); // Opening move with Frame
      }

      if (t < wpCount) {
         double tx = data.m_128459_("burstWP_" + t + "_x");
         double ty = data.m_128459_("burstWP_" + t + "_y");
         double tz = data.m_128459_("burstWP_" + t + "_z");

         // Move & Trail
         if (t % 2 == 0 && world instanceof ServerLevel sl) {
            // Trail frames spawn on even ticks at the spot the NPC occupies before the teleport
            // below, so they mark the path it leaves.
            ProjectionFrameEntity frame = (ProjectionFrameEntity) ((EntityType) ModEntities.PROJECTION_FRAME.get())
                  .m_20615_(sl);
            if (frame != null) {
               frame.m_6034_(npc.m_20185_(), npc.m_20186_(), npc.m_20189_());
               frame.setOwnerRot(npc.m_146908_(), 0);
               frame.setOwnerId(npc.m_19879_());
               sl.m_7967_(frame);
            }
         }

         // Rotation: face the next waypoint
         double dx = tx - npc.m_20185_();
         double dz = tz - npc.m_20189_();
         // Uses the same atan2 yaw conversion as the projection dash, aimed at the next waypoint
         // instead of the target.
         if (dx != 0 || dz != 0) {
            float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            npc.m_146922_(yaw);
            npc.m_5618_(yaw);
            npc.m_5616_(yaw);
            npc.f_19859_ = yaw;
            npc.f_20884_ = yaw;
            npc.f_20886_ = yaw;
         }

         // Teleport instant (Dash feel)
         npc.m_6021_(tx, ty, tz);

         // The dash sound plays on even ticks, with pitch randomised between 1.2 and 1.5.
         if (t % 2 == 0)
            playSound(world, npc, "naoyaaddon:projection_dash", 0.7f, 1.2f + (float) (Math.random() * 0.3));

         // Apply damage stream
         float dmg = flow ? 25.0f : 20.0f;
         // Each of the 8 stream hits deals dmg × 0.2 / 8, which is 0.5 normally or 0.625 in flow,
         // for 20% of dmg in total.
         target.m_6469_(target.m_269291_().m_269333_(npc), dmg * 0.2f / wpCount);
         target.f_19802_ = 0; // Remove i-frames for multi-hit

      } else if (t == wpCount) {
         // Final Kick
         float dmg = flow ? 25.0f : 20.0f;
         // The final kick deals 60% of dmg (12, or 15 in flow) and launches the target along the
         // normalised line from NPC to target, at 3.5 times its x and z components with a fixed
         // 1.2 upward.
         target.m_6469_(target.m_269291_().m_269333_(npc), dmg * 0.6f);
         target.f_19802_ = 0;

         Vec3 kb = target.m_20182_().m_82546_(npc.m_20182_()).m_82541_();
         target.m_20334_(kb.f_82479_ * 3.5, 1.2, kb.f_82481_ * 3.5);
         target.f_19864_ = true;

         world.m_5594_(null, target.m_20183_(), SoundEvents.f_12313_, SoundSource.HOSTILE, 1.5f, 0.8f);

         // Mark the target as a thrown projectile with crash damage
         target.getPersistentData().m_128350_("customFlowCrashDamage", dmg * 0.2f);
         // The stored crash damage is the remaining 20% of dmg (4, or 5 in flow), so stream, kick
         // and crash split dmg 20/60/20; this file only writes these keys.
         target.getPersistentData().m_128379_("flowThrownProjectile", true);
         target.getPersistentData().m_128405_("flowThrownTicks", 0);
         target.getPersistentData().m_128405_("flowOwnerId", npc.m_19879_());

      } else if (t > wpCount + 10) {
         endState(npc, data, now, "cdBurstDash");
         return;
      }

      data.m_128405_("npcStateTick", t + 1);
   }

   private static void handleFramePunch(NaobitoNPCEntity npc, LivingEntity target, LevelAccessor world, CompoundTag data,
         long now, boolean flow) {
      // Frame punch spans ticks 0 to 5: tick 0 faces the target and picks attack2 or attack3 at
      // random, tick 3 resolves the hit, and tick 5 ends the skill.
      int t = data.m_128451_("npcStateTick");

      if (t == 0) {
         npc.m_21573_().m_26573_();
         npc.m_21563_().m_24960_(target, 360f, 90f);
         // Random Attack Animation
         npc.triggerAnim("attack_controller", Math.random() > 0.5 ? "attack2" : "attack3");
      }

      if (t == 3) { // Hit frame
         npc.m_6674_(InteractionHand.MAIN_HAND);

         // A target beyond 5.5 blocks on the hit tick ends the skill with no damage but with its
         // cooldown spent.
         if (npc.m_20270_(target) > 5.5) {
            endState(npc, data, now, "cdFramePunch");
            return;
         }

         // Check cone
         Vec3 look = npc.m_20154_().m_82541_();
         Vec3 toTarget = target.m_20182_().m_82546_(npc.m_20182_()).m_82541_();
         // Both vectors are unit length, so a dot product below 0.5 means the target is more than
         // 60 degrees off the look direction; a target directly to the side scores 0 and is
         // missed.
         if (look.m_82526_(toTarget) < 0.5) {
            endState(npc, data, now, "cdFramePunch");
            return;
         }

         // Hit
         float dmg = 9.0f * (flow ? FLOW_DMG_MULT : 1.0f);
         // Damage is 9, or 13.5 in flow, before the armor-piercing helper; the frame is applied
         // afterwards and is skipped if the target is already framed.
         float finalDmg = FramePunchProcedure.getArmorPiercingDamage(dmg, npc);
         target.m_6469_(target.m_269291_().m_269333_(npc), finalDmg);

         // Apply Frame
         applyFrameToTarget(npc, target, world);

         // Flow: dash forward and mark the target for shattering
         if (flow) {
            // The flow lunge uses only the horizontal part of the look vector, normalised and
            // scaled to 3.5, added to the NPC's current motion; flowShatterTicks is written for
            // the target and not read in this file.
            Vec3 forward = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
            Vec3 dashVel = forward.m_82490_(3.5);
            npc.m_20256_(npc.m_20184_().m_82549_(dashVel));
            npc.f_19864_ = true;
            world.m_5594_(null, npc.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0f, 1.5f);

            target.getPersistentData().m_128405_("flowShatterTicks", 15);
         }
      }

      if (t >= 5) {
         endState(npc, data, now, "cdFramePunch");
         return;
      }
      data.m_128405_("npcStateTick", t + 1);
   }

   private static void handleGrabThrow(NaobitoNPCEntity npc, LivingEntity target, LevelAccessor world, CompoundTag data,
         long now, boolean flow) {
      // Grab throw: tick 0 grabs if the target is within 6 blocks, ticks 1 to 19 hold, tick 20
      // throws, and tick 30 ends; reachTicks and grabTicks only set these boundaries.
      int t = data.m_128451_("npcStateTick");
      // inFrame is read once per call; the hold needs both isGrabbed and inFrame, so if the frame
      // lapses the target is no longer pinned, yet the throw on tick 20 still fires while
      // isGrabbed stays set.
      boolean inFrame = target.getPersistentData().m_128471_("inFrame");

      int reachTicks = 5;
      int grabTicks = 15; // Hold time
      int endTicks = reachTicks + grabTicks + 10;

      // Navigation is stopped on every tick of this state, not just the first.
      npc.m_21573_().m_26573_();

      if (t == 0) {
         if (npc.m_20270_(target) < 6.0) {
            // The grab deals 3.5, or 4.5 in flow, through the armor-piercing helper; a target 6 or
            // more blocks away aborts the state and still spends cdGrabThrow.
            target.getPersistentData().m_128379_("isGrabbed", true);

            float dmg = flow ? 4.5f : 3.5f;
            float finalDmg = FramePunchProcedure.getArmorPiercingDamage(dmg, npc);
            target.m_6469_(target.m_269291_().m_269333_(npc), finalDmg);

            data.m_128350_("grabStartYaw", npc.m_146908_());
         } else {
            endState(npc, data, now, "cdGrabThrow");
            return;
         }
      } else if (t < reachTicks + grabTicks) {
         // Holding
         if (target.getPersistentData().m_128471_("isGrabbed") && inFrame) {
            npc.m_21563_().m_24960_(target, 360f, 90f); // Stay locked

            // Position target in front of NPC
            Vec3 look = new Vec3(target.m_20185_() - npc.m_20185_(), 0, target.m_20189_() - npc.m_20189_()).m_82541_();
            // The hold direction is the horizontal vector from NPC to target, so the target stays
            // on the side it already occupies; it has zero length when both share x and z, and the
            // NPC's yaw is used then.
            if (look.m_82556_() == 0)
               look = Vec3.m_82498_(0, npc.m_146908_()); // Safety for exact overlap

            // On each hold tick the target is teleported 1.5 blocks out along that direction,
            // raised by half of m_20206_, with its motion zeroed.
            Vec3 hold = npc.m_20182_().m_82549_(look.m_82490_(1.5)).m_82520_(0, npc.m_20206_() / 2.0f, 0);

            target.m_6021_(hold.f_82479_, hold.f_82480_, hold.f_82481_);
            target.m_20334_(0, 0, 0);
            target.f_19864_ = true;
         }
      } else if (t == reachTicks + grabTicks) {
         // Throw
         if (target.getPersistentData().m_128471_("isGrabbed")) {
            // Release the grab and the frame
            target.getPersistentData().m_128379_("isGrabbed", false);
            // Clearing both flags lets handleIdle and applyFrameToTarget treat the target as
            // unframed again; the throw follows the NPC's yaw at 3 (4.5 in flow) horizontally with
            // 0.8 upward.
            target.getPersistentData().m_128379_("inFrame", false);

            float speed = flow ? 4.5f : 3.0f;
            Vec3 throwDir = Vec3.m_82498_(0, npc.m_146908_()).m_82541_();
            target.m_20334_(throwDir.f_82479_ * speed, 0.8, throwDir.f_82481_ * speed);
            target.f_19864_ = true;
            playSound(world, npc, "naoyaaddon:heavy_punch", 1.0f, 1.0f);
         }
      }

      // On the last tick, any isGrabbed still set, for example by a hold that reached the end
      // without a throw, is cleared before endState.
      if (t >= endTicks) {
         // Cleanup just in case
         if (target != null && target.getPersistentData().m_128471_("isGrabbed")) {
            target.getPersistentData().m_128379_("isGrabbed", false);
         }
         endState(npc, data, now, "cdGrabThrow");
         return;
      }
      data.m_128405_("npcStateTick", t + 1);
   }

   // --- Helpers ---

   private static void applyFrameToTarget(NaobitoNPCEntity npc, LivingEntity target, LevelAccessor world) {
      // Framing is skipped for a missing target, for the NPC itself, or for a target already
      // framed, so repeated calls do not refresh the 20-tick duration.
      if (target == null || target == npc)
         return;
      if (target.getPersistentData().m_128471_("inFrame"))
         return; // Already in

      int duration = 20;
      CompoundTag targetData = target.getPersistentData();
      targetData.m_128379_("inFrame", true);
      targetData.m_128405_("frameTicks", duration);
      // Saves the target's rotations and the framing NPC's id alongside frameTicks 20; this file
      // only writes these keys.
      targetData.m_128350_("frameYRot", target.m_146908_());
      targetData.m_128350_("frameXRot", target.m_146909_());
      targetData.m_128350_("frameHeadYRot", target.m_6080_());
      targetData.m_128350_("frameBodyYRot", target.f_20883_);
      targetData.m_128405_("frameOwnerId", npc.m_19879_());

      // angle is the heading from target to NPC: an NPC directly on the target's +z side gives
      // atan2(0, 1) = 0 degrees, and on its +x side atan2(−1, 0) = −90.
      float angle = (float) Math.toDegrees(Math.atan2(-(npc.m_20185_() - target.m_20185_()), npc.m_20189_() - target.m_20189_()));

      if (target instanceof Mob mob) {
         // For mobs, the negation of m_21525_ is saved as frameHadAi before m_21557_(true) is
         // called, so the earlier value stays recoverable from the tag.
         targetData.m_128379_("frameHadAi", !mob.m_21525_());
         mob.m_21557_(true);
         mob.m_21573_().m_26573_();
      }

      FramePunchProcedure.broadcastFrameState(world, target.m_19879_(), true, angle, npc.m_19879_());

      // Apply Cursed Fate stun effect
      MobEffect stunEffect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate", "movement_stun"));
      // The cursedfate stun applies only when that effect is registered; the vanilla effect at
      // amplifier 9 below is applied in every case, and both last the same 20 ticks.
      if (stunEffect != null) {
         target.m_7292_(new MobEffectInstance(stunEffect, duration, 5, false, false));
      }

      // Fallback stun & Stop motion
      target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 9, false, false));
      target.m_20334_(0, 0, 0);
      target.f_19864_ = true;

      world.m_5594_(null, target.m_20183_(), SoundEvents.f_11986_, SoundSource.HOSTILE, 1.2f, 0.8f);
   }

   private static boolean isOffCooldown(CompoundTag data, String key, long now, int cdTicks) {
      long last = data.m_128454_(key);
      // A cooldown has passed only when strictly more than cdTicks have elapsed: stamped at 1000
      // with cdTicks 50, now 1050 still fails and 1051 passes.
      return now - last > cdTicks;
   }

   private static void setState(NaobitoNPCEntity npc, String state) {
      npc.getPersistentData().m_128359_("npcState", state);
   }

   private static void resetState(NaobitoNPCEntity npc) {
      npc.getPersistentData().m_128359_("npcState", STATE_IDLE);
      npc.getPersistentData().m_128405_("npcStateTick", 0);
   }

   private static void endState(NaobitoNPCEntity npc, CompoundTag data, long now, String cdKey) {
      // Every skill exit goes through here, so finishing any skill also restarts the shared
      // cdGlobal timer; a null cdKey stamps only the global one.
      if (cdKey != null)
         data.m_128356_(cdKey, now);
      data.m_128356_("cdGlobal", now); // Global cooldown update
      resetState(npc);
   }

   private static void playSound(LevelAccessor world, Entity source, String id, float vol, float pitch) {
      if (id == null)
         return;
      // The id is looked up in the Forge sound registry on each call; an unregistered id plays
      // nothing rather than throwing.
      ResourceLocation rl = new ResourceLocation(id);
      SoundEvent ev = ForgeRegistries.SOUND_EVENTS.getValue(rl);
      if (ev != null) {
         world.m_5594_(null, source.m_20183_(), ev, SoundSource.HOSTILE, vol, pitch);
      }
   }
}
