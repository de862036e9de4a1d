/*
 * Runs a grab-and-throw move for a server player against a living entity that already has the
 * inFrame flag, keeping all progress in the player's and the target's persistent tags. execute or
 * executeOnTarget starts the grab, deals its hit and writes the grab keys. tickDelayedGrab then
 * moves the target along a scripted path on each call until frameGrabTick reaches frameGrabTotal.
 * It then clears the grab keys, sets frameThrownTargetId and a stored velocity, and
 * tickThrownEntity flies the target until it lands, hits a wall or times out. Tilt angles go to
 * clients in the dimension through FrameTiltPacket.
 */
package com.evvania.naoyaaddon.procedures;

import com.evvania.naoyaaddon.NaoyaAddon;
import com.evvania.naoyaaddon.network.FrameTiltPacket;
import com.evvania.naoyaaddon.network.PlayFrameGrabThrowPacket;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 3-phase grab followed by a committed launch.
 *
 * Phase 1 — Lift (0–0.3): target moves from its position to 1.5 blocks in front of the player, 1 block up
 * Phase 2 — Hold (0.3–0.7): target held in front of the player, rising by 0.5 while tilting
 * Phase 3 — Wind-up (0.7–1.0): target pulled back and raised before the launch.
 * Afterwards the target is launched in the player's look direction along a stored
 * velocity that cannot be redirected mid-flight.
 */
public class FrameGrabThrowProcedure {

    /**
     * Stored as frameGrabTotal. With progress tick/20, the lift covers ticks 0–5, the hold covers
     * ticks 6–13 and the wind-up covers ticks 14–19, and the launch happens on the call that sees
     * tick 20.
     */
    private static final int TOTAL_GRAB_TICKS = 20;
    private static final double THROW_SPEED = 1.8;

    /**
     * Returns true while a grab or throw is already recorded on the player, so the whole move
     * counts as active. Otherwise it returns true only when findFramedTarget finds a candidate.
     */
    public static boolean shouldActivate(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128471_("frameGrabFired")) return true;
        if (tag.m_128441_("frameThrownTargetId")) return true;
        return findFramedTarget(player) != null;
    }

    /**
     * Entry point that gates the move. Client-side worlds and non-player entities are ignored, an
     * active grab or throw blocks a second one, and a framed target must be found before any cost
     * is taken.
     */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) return;
        if (world.m_5776_()) return;
        if (!(entity instanceof ServerPlayer player)) return;
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128471_("frameGrabFired")) return;
        if (tag.m_128441_("frameThrownTargetId")) return;
        
        LivingEntity target = findFramedTarget(player);
        if (target == null) return;

        // Energy is read and checked before it is spent, so a player below 150 is turned away with
        // nothing deducted.
        var cursedEnergy = BarrageProcedure.parseDouble(BarrageProcedure.getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s CursedEnegry"));
        if (cursedEnergy < 150) return;

        BarrageProcedure.runCommand(player, "/cursedfate Addon AddCursedEnergy @s -150");
        
        // Start the grab animation
        executeOnTarget(player, target);
    }

    /**
     * Starts the grab on a given target without the energy check, so callers that reach it
     * directly pay no cost; it repeats the active-grab guard. It records the grab keys and the
     * target's start position and rotations, deals one hit, then sets frameThrownFlying and
     * invulnerability so the target stays frozen until launch.
     */
    public static void executeOnTarget(ServerPlayer player, LivingEntity target) {
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128471_("frameGrabFired")) return;
        if (tag.m_128441_("frameThrownTargetId")) return;

        tag.m_128379_("frameGrabFired", true);
        tag.m_128405_("frameGrabTick", 0);
        tag.m_128405_("frameGrabTotal", TOTAL_GRAB_TICKS);
        tag.m_128405_("frameGrabTargetId", target.m_19879_());

        // Freeze target immediately
        target.getPersistentData().m_128379_("inFrame", true);
        target.getPersistentData().m_128405_("frameTicks", 200);
        target.getPersistentData().m_128350_("frameYRot", target.m_146908_());
        target.getPersistentData().m_128350_("frameXRot", target.m_146909_());
        target.getPersistentData().m_128350_("frameHeadYRot", target.m_6080_());
        target.getPersistentData().m_128350_("frameBodyYRot", target.f_20883_);

        // Cooldown for ability 116
        SetAbilityCooldownProcedure.setCooldownForAbility(player, 116.0, 15.0);
        // Set committed grab data on player for tickDelayedGrab
        tag.m_128347_("frameGrabOrigX", target.m_20185_());
        tag.m_128347_("frameGrabOrigY", target.m_20186_());
        tag.m_128347_("frameGrabOrigZ", target.m_20189_());
        tag.m_128350_("frameGrabOrigYaw", target.m_146908_());

        // Clearing this flag lets the landing in tickThrownEntity deal its one shatter hit for
        // this grab.
        target.getPersistentData().m_128473_("naoya_frameLandedShattered");

        target.getPersistentData().m_128405_("frameTicks", 200);

        // Read Output (the capped value is not used further)
        double outputValue = 0;
        // If the command output cannot be parsed as a number, the exception is swallowed and the
        // value stays 0.
        try {
            outputValue = Double.parseDouble(BarrageProcedure.getCommandResult(player,
                    "/cursedfate Datapack ReturnAndPrint @s Output").trim());
        } catch (Exception ignored) { }

        // Deal armor-piercing damage with inFrame temporarily cleared
        double baseDamage = 7.5;
        double cappedOutput = Math.min(outputValue, 150);
        // inFrame is cleared only around the damage call and is then put back to its prior value,
        // so the grab leaves the frame state as it found it.
        boolean wasInFrame = target.getPersistentData().m_128471_("inFrame");
        target.getPersistentData().m_128379_("inFrame", false);
        
        float damageFinal = FramePunchProcedure.getArmorPiercingDamage((float) baseDamage, player, target);
        
        target.m_6469_(player.m_269291_().m_269075_(player), damageFinal);
        target.getPersistentData().m_128379_("inFrame", wasInFrame); // restore
        // Freeze target during grab phase (after the grab damage, which a flying target would cancel)
        target.getPersistentData().m_128379_("frameThrownFlying", true);


        // Target cannot be hurt while grabbed
        target.m_20331_(true);

        // Trigger 2D animation overlay
        NaoyaAddon.PACKET_HANDLER.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new PlayFrameGrabThrowPacket(player.m_19879_())
        );

        // Grab sound
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_11986_, SoundSource.PLAYERS, 1.0F, 1.2F);
    }

    /**
     * Runs one step of the scripted grab per call and does nothing unless frameGrabTick exists. If
     * the stored id no longer resolves to a living entity that passes the check, the grab keys are
     * dropped and the move ends. Otherwise it either launches, when the tick has reached the
     * total, or advances the tick, places the target for the current phase and sends the tilt.
     */
    public static void tickDelayedGrab(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_("frameGrabTick")) return;

        int tick = tag.m_128451_("frameGrabTick");
        int total = tag.m_128451_("frameGrabTotal");
        int targetId = tag.m_128451_("frameGrabTargetId");

        var entity = player.m_9236_().m_6815_(targetId);
        if (!(entity instanceof LivingEntity target) || !target.m_6084_()) {
            cleanupData(tag);
            return;
        }

        // Launch branch. Removing the grab keys stops this method from running again, and setting
        // frameThrownTargetId hands the target to tickThrownEntity.
        if (tick >= total) {
            // Phase 3 complete: clear movement stun and slowness immediately
            cleanupData(tag);
            MobEffect stunEffect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate", "movement_stun"));
            if (stunEffect != null) target.m_21195_(stunEffect);
            target.m_21195_(MobEffects.f_19597_);

            target.getPersistentData().m_128405_("frameTicks", 200);

            // Mark as thrown flying
            target.getPersistentData().m_128379_("frameThrownFlying", true);
            target.getPersistentData().m_128405_("frameThrownTick", 0);
            tag.m_128405_("frameThrownTargetId", target.m_19879_());

            // Commit the throw velocity vector
            boolean isStrongThrow = player.getPersistentData().m_128471_("isStrongFrameThrow");
            float multiplier = 1.0f;
            double speedBase = 1.0;
            if (DodgeProcedure.hasFlow(player)) speedBase += 0.5; // Flow boosts throw speed
            // Without Flow the speed is 1.0 × 1.0 × 1.1 = 1.1. With Flow it is 1.5 × 1.1 = 1.65,
            // scaled along the player's look vector.
            double launchSpeed = speedBase * multiplier * 1.1;

            Vec3 look = player.m_20154_();
            double tvx = look.f_82479_ * launchSpeed;
            double tvy = look.f_82480_ * launchSpeed;
            double tvz = look.f_82481_ * launchSpeed;

            if (isStrongThrow) {
                target.getPersistentData().m_128379_("strongFrameThrown", true);
            }
            
            target.m_20334_(tvx, tvy, tvz);
            // The vector is saved on the target so tickThrownEntity can reapply it each tick with
            // its own drag and gravity.
            target.getPersistentData().m_128347_("frameThrowVecX", tvx);
            target.getPersistentData().m_128347_("frameThrowVecY", tvy);
            target.getPersistentData().m_128347_("frameThrowVecZ", tvz);
            target.f_19864_ = true;
            target.m_20242_(true);
            
            player.getPersistentData().m_128473_("isStrongFrameThrow");

            // Throw sound
            player.m_9236_().m_5594_(null, target.m_20183_(),
                    SoundEvents.f_11986_, SoundSource.PLAYERS, 1.0F, 0.6F);
            return;
        }

        tag.m_128405_("frameGrabTick", tick + 1);
        // Computed from the tick read before the increment, so the first call uses t = 0 and the
        // last call before launch uses t = 19/20 = 0.95.
        float t = (float) tick / total;
        
        // Extend frame timer so it doesn't expire during animation
        target.getPersistentData().m_128405_("frameTicks", 20);

        Vec3 playerPos = player.m_20182_();
        Vec3 lookAngle = player.m_20154_();
        // Pitch is dropped and the horizontal part normalised, so the offsets in front of the
        // player depend only on facing, not on looking up or down.
        Vec3 lookDir = new Vec3(lookAngle.f_82479_, 0, lookAngle.f_82481_).m_82541_();
        
        double grabRange = 1.5;

        double origX = tag.m_128459_("frameGrabOrigX");
        double origY = tag.m_128459_("frameGrabOrigY");
        double origZ = tag.m_128459_("frameGrabOrigZ");
        
        Vec3 startPos = new Vec3(origX, origY, origZ);
        Vec3 tp;

        // Lift eases from the stored start to 1.5 blocks ahead and 1 block up. At tick 3, lt =
        // 0.15/0.3 = 0.5 and smoothStep gives 0.5, the midpoint.
        if (t < 0.3f) {
            float lt = t / 0.3f;
            float eased = smoothStep(lt);
            Vec3 liftPos = new Vec3(playerPos.f_82479_, playerPos.f_82480_ + 1.0, playerPos.f_82481_)
                    .m_82549_(lookDir.m_82490_(grabRange));
            tp = startPos.m_165921_(liftPos, eased);
        } else if (t < 0.7f) {
            double bobAmp = 0.5;
            float holdTime = (t - 0.3f) / 0.4f;
            double bobY = 1.0 + holdTime * bobAmp;
            tp = new Vec3(playerPos.f_82479_, playerPos.f_82480_, playerPos.f_82481_)
                    .m_82549_(lookDir.m_82490_(grabRange))
                    .m_82520_(0, bobY, 0);
        } else {
            // In the wind-up the distance shrinks from 1.2 toward 0.8 and the height rises from
            // 1.5 toward 2.5. At tick 19, throwT ≈ 0.833 and eased ≈ 0.926, which gives a range of
            // about 0.83 and a height of about 2.43.
            float throwT = (t - 0.7f) / 0.3f;
            float eased = smoothStep(throwT);
            double startThrowRange = 1.2;
            double throwRange = startThrowRange - eased * 0.4; // pulling back
            double prepY = 1.5 + eased * 1.0;                  // raising upward
            tp = new Vec3(playerPos.f_82479_, playerPos.f_82480_, playerPos.f_82481_)
                    .m_82549_(lookDir.m_82490_(throwRange))
                    .m_82520_(0, prepY, 0);
        }

        // The target is moved to tp and its motion zeroed on every step, so it follows this path
        // rather than its own movement.
        target.m_6021_(tp.f_82479_, tp.f_82480_, tp.f_82481_);
        target.m_20334_(0, 0, 0);
        target.f_19864_ = true;
        target.f_19789_ = 0;
        target.m_20242_(true);

        // Tilt angles
        float targetRotX = 0f;
        float targetRotY = 0f;

        // The tilt uses the same phase boundaries as the position, so rotation and path change
        // phase on the same tick.
        if (t < 0.3f) {
            // Lift phase — no tilt
            targetRotX = 0f;
            targetRotY = 0f;
        } else if (t < 0.7f) {
            // Hold phase — easing into the tilt & twist
            float holdT = smoothStep((t - 0.3f) / 0.4f);
            targetRotX = holdT * -70f;
            targetRotY = holdT * -25f;
        } else {
            // Throw phase — wind up
            float throwT = (t - 0.7f) / 0.3f;
            float eased = smoothStep(throwT);
            // Continues from the hold's end values of -70 and -25 toward -80 and -70, the same
            // angles tickThrownEntity sends for flight.
            targetRotX = -70f - eased * 10f;
            targetRotY = -25f - eased * 45f;
        }

        // Sync grabbed target rotation with all clients in the dimension
        if (player.m_9236_() instanceof ServerLevel sl) {
            NaoyaAddon.PACKET_HANDLER.send(
                PacketDistributor.DIMENSION.with(sl::m_46472_),
                new FrameTiltPacket(
                    target.m_19879_(), targetRotX, targetRotY)
            );
        }
    }

    /**
     * Ticks a flying thrown entity. Checks for ground/wall collision every tick.
     * On impact applies damage, stun, and Frame shatter.
     */
    public static void tickThrownEntity(ServerPlayer player) {
        // Flies a launched target one step per call while frameThrownTargetId is set. The id is
        // dropped if the target no longer resolves, fails the check, or is no longer marked
        // frameThrownFlying. Each step advances frameThrownTick, refreshes the frame timer and
        // moves the target by the stored vector. Once a hit condition or the step limit is met, it
        // ends the flight, applies the landing hit and stun, and clears the throw keys.
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_("frameThrownTargetId")) return;

        int targetId = tag.m_128451_("frameThrownTargetId");
        var entity = player.m_9236_().m_6815_(targetId);
        if (!(entity instanceof LivingEntity target) || !target.m_6084_()) {
            tag.m_128473_("frameThrownTargetId");
            return;
        }

        CompoundTag t = target.getPersistentData();
        if (!t.m_128471_("frameThrownFlying")) {
            tag.m_128473_("frameThrownTargetId");
            return;
        }

        int thrownTick = t.m_128451_("frameThrownTick");
        t.m_128405_("frameThrownTick", thrownTick + 1);

        // Keep frame active during flight
        t.m_128405_("frameTicks", 200);

        // Manual move logic
        if (t.m_128441_("frameThrowVecX")) {
            double vx = t.m_128459_("frameThrowVecX");
            double vy = t.m_128459_("frameThrowVecY");
            double vz = t.m_128459_("frameThrowVecZ");
            
            // Apply gradual air drag and gravity
            vx *= 0.98;
            vz *= 0.98;
            vy -= 0.05; // slight gravity drop
            
            t.m_128347_("frameThrowVecX", vx);
            t.m_128347_("frameThrowVecY", vy);
            t.m_128347_("frameThrowVecZ", vz);
            
            Vec3 newMotion = new Vec3(vx, vy, vz);
            target.m_20256_(newMotion);
            target.m_6478_(MoverType.SELF, newMotion);
            target.f_19864_ = true;
        }

        // Hit detection, enabled once the target is far enough away or the grace period is over
        boolean longRange = target.m_20280_(player) > 16.0; // 4 blocks
        boolean minGraceOver = thrownTick > 15;
        // Contact is ignored until the target is beyond 4 blocks or 15 steps have passed. This
        // keeps a collision right next to the thrower from ending the throw at once.
        boolean hitGround = (longRange || minGraceOver) && (target.m_20096_() || target.f_19863_);
        boolean hitWall = (longRange || minGraceOver) && target.f_19862_;
        boolean maxFlightExceeded = thrownTick > 60; // 3 second max flight safety

        if (hitGround || hitWall || maxFlightExceeded) {
            // Stop flying and make the target vulnerable again
            t.m_128379_("frameThrownFlying", false);
            target.m_20331_(false);

            // The shatter flag, cleared at grab start, limits the landing damage to one hit per
            // grab; it is not removed here.
            if (!t.m_128471_("naoya_frameLandedShattered")) {
                t.m_128379_("naoya_frameLandedShattered", true);

                // Deal armor-piercing damage on first shatter
                boolean wasInFrame = t.m_128471_("inFrame");
                t.m_128379_("inFrame", false);
                float damageFinal = FramePunchProcedure.getArmorPiercingDamage((float)7.5, player, target);
                target.m_6469_(player.m_269291_().m_269075_(player), damageFinal);
                t.m_128379_("inFrame", wasInFrame);
            }

            t.m_128473_("frameThrownTick");
            // Frame stays active for 5 more ticks after landing
            t.m_128405_("frameTicks", 5);
            target.m_20242_(false);

            // Stun 0.5 second on landing
            target.m_20334_(0, 0, 0);
            target.f_19864_ = true;
            MobEffect stunEffect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate", "movement_stun"));
            if (stunEffect != null) {
                // Both effects last 10 ticks, half a second at 20 ticks per second. The stun uses
                // amplifier 5 and the slowdown uses amplifier 9.
                target.m_7292_(new MobEffectInstance(stunEffect, 10, 5, false, false));
            }
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 9, false, false));

            // Removing the id makes later calls return at once, and removing the vector keys means
            // the next throw starts from a fresh vector.
            tag.m_128473_("frameThrownTargetId");
            t.m_128473_("frameThrowVecX");
            t.m_128473_("frameThrowVecY");
            t.m_128473_("frameThrowVecZ");

            // Reset tilt rotation
            if (player.m_9236_() instanceof ServerLevel sl) {
                NaoyaAddon.PACKET_HANDLER.send(
                    PacketDistributor.DIMENSION.with(sl::m_46472_),
                    new FrameTiltPacket(
                        target.m_19879_(), 0f, 0f)
                );
            }

            // Crash sound on ground/wall
            player.m_9236_().m_5594_(null, target.m_20183_(),
                    SoundEvents.f_11986_, SoundSource.PLAYERS, 1.5F, 0.5F);

            t.m_128473_("strongFrameThrown");

            // Shatter particles
            if (player.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123797_,
                        target.m_20185_(), target.m_20186_() + target.m_20206_() / 2, target.m_20189_(),
                        30, 0.4, 0.5, 0.4, 0.2);
                // The coordinates are joined into the command text from doubles, centred at the
                // target's mid-height like the particles above.
                BarrageProcedure.runCommand(player, "/particle block glass "
                        + target.m_20185_() + " " + (target.m_20186_() + target.m_20206_() / 2) + " "
                        + target.m_20189_() + " 0.5 0.5 0.5 0.15 40 normal");
            }
        } else {
            // Set the flight tilt once at the start of the flight
            if (player.m_9236_() instanceof ServerLevel sl && thrownTick == 1) {
                NaoyaAddon.PACKET_HANDLER.send(
                    PacketDistributor.DIMENSION.with(sl::m_46472_),
                    new FrameTiltPacket(
                        target.m_19879_(), -80f, -70f)
                );
            }
        }
    }

    /**
     * Removes every grab key, including frameGrabTick, which is what stops tickDelayedGrab. The
     * flight keys and the target-side keys are left untouched.
     */
    private static void cleanupData(CompoundTag tag) {
        tag.m_128473_("frameGrabTick");
        tag.m_128473_("frameGrabTotal");
        tag.m_128473_("frameGrabTargetId");
        tag.m_128473_("frameGrabOrigX");
        tag.m_128473_("frameGrabOrigY");
        tag.m_128473_("frameGrabOrigZ");
        tag.m_128473_("frameGrabOrigYaw");
    }

    /**
     * Cubic ease 3t² − 2t³. It maps 0 to 0, 1 to 1 and 0.25 to 0.15625, so motion is slow at both
     * ends; callers pass values in 0..1.
     */
    private static float smoothStep(float t) {
        return t * t * (3f - 2f * t);
    }

    /**
     * Searches the player's bounding box grown by 2 blocks for other living entities that carry
     * inFrame and are not already flying. It returns the one whose mid-height direction from the
     * player's eyes lies closest to the look vector. The dot product must exceed 0.3, about 72
     * degrees off the look line, so targets beside or behind the player are skipped; it returns
     * null if none qualifies.
     */
    private static LivingEntity findFramedTarget(Player player) {
        Vec3 eyePos = player.m_146892_();
        Vec3 lookVec = player.m_20154_();
        AABB searchBox = player.m_20191_().m_82400_(2.0);
        List<LivingEntity> candidates = player.m_9236_().m_6443_(
                LivingEntity.class, searchBox,
                e -> e != player && e.m_6084_()
                        && e.getPersistentData().m_128471_("inFrame")
                        && !e.getPersistentData().m_128471_("frameThrownFlying")
        );
        LivingEntity best = null;
        double bestDot = 0.3;
        for (LivingEntity e : candidates) {
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() / 2, 0).m_82546_(eyePos).m_82541_();
            double dot = lookVec.m_82526_(to);
            if (dot > bestDot) {
                bestDot = dot;
                best = e;
            }
        }
        return best;
    }
}
