package com.evvania.naoyaaddon.events;

import com.evvania.naoyaaddon.NaoyaAddon;
import com.evvania.naoyaaddon.network.SyncBurstDashPathPacket;
import com.evvania.naoyaaddon.procedures.BarrageProcedure;
import com.evvania.naoyaaddon.procedures.FramePunchProcedure;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Handles Frame-related events each tick using Forge events:
 * - All actions the entity drives from persistent data (inFrame /
 * frameThrownFlying) via @SubscribeEvent LivingTickEvent
 * - Ensures attack blocking and damage cancellation work for any entity type
 * - Armor-piercing throw impact using tag-driven logic
 */
@Mod.EventBusSubscriber
public class FrameTickHandler {

    // ==================================================================================
    // LIVING TICK
    // ==================================================================================

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_())
            return;

        CompoundTag data = entity.getPersistentData();

        // Everything in this block is gated on the "inFrame" tag. tickFrame at the end still runs
        // for every living entity each tick.
        if (data.m_128471_("inFrame")) {
            // Prevent mobs held in the Frame from running their AI.
            if (entity instanceof Mob mob) {
                mob.m_21557_(true);
            }

            if (!data.m_128471_("frameThrownFlying")) {
                // Frame hold: lock rotation and eliminate momentum
                float frameYRot = data.m_128457_("frameYRot");
                float frameXRot = data.m_128457_("frameXRot");
                float frameHeadYRot = data.m_128457_("frameHeadYRot");
                float frameBodyYRot = data.m_128457_("frameBodyYRot");

                entity.m_146922_(frameYRot);
                entity.f_19859_ = frameYRot;
                entity.m_146926_(frameXRot);
                entity.f_19860_ = frameXRot;
                entity.f_20885_ = frameHeadYRot;
                entity.f_20883_ = frameBodyYRot;
                entity.f_20884_ = frameBodyYRot; // Must sync old rotation values too

                entity.m_20256_(Vec3.f_82478_);
                entity.f_19864_ = true;

                // Continuous Burnout effect
                MobEffect burnout = ForgeRegistries.MOB_EFFECTS
                        .getValue(new ResourceLocation("cursedfate", "burnout"));
                if (burnout != null) {
                    // This lasts only 10 ticks but is re-applied every held tick, so it runs out
                    // at most 10 ticks after the hold ends. It is skipped if the
                    // "cursedfate:burnout" effect is not registered.
                    entity.m_7292_(
                            new MobEffectInstance(burnout, 10, 0, false, false));
                }
            } else {
                // Thrown Frame flying: On every tick it continues to move forward in the Vec3
                // vector stored in NBT.
                int thrownTick = data.m_128451_("frameThrownTick");
                // The checks below use the value read before this increment. A fresh throw reads
                // 0, because a missing key reads as 0. Collision is therefore ignored for the
                // first 6 flying ticks, and the flight times out when the read value is 61, on the
                // 62nd tick. Keeping frameTicks at 200 stops the shared timer from ending the
                // Frame while the entity is in flight.
                data.m_128405_("frameThrownTick", thrownTick + 1);

                // Keep frameTicks high while in flight
                data.m_128405_("frameTicks", 200);

                // Move entity along the velocity saved at throw time
                if (data.m_128441_("frameThrowVecX")) {
                    // Only the X key is tested. Missing Y or Z values read as 0. With no stored
                    // vector the entity does not move, but the counter and the timeout below still
                    // end the flight.
                    double vx = data.m_128459_("frameThrowVecX");
                    double vy = data.m_128459_("frameThrowVecY");
                    double vz = data.m_128459_("frameThrowVecZ");

                    // Apply slight air friction and downward gravity
                    vx *= 0.98;
                    // Worked example: vx 1.0 becomes 0.98 and then 0.9604. Starting from vy 0.5,
                    // ten ticks later vy is 0.0, and it keeps dropping by 0.05 per tick with no
                    // cap.
                    vz *= 0.98;
                    vy -= 0.05; // Gravity falling down

                    // Save updated vector
                    data.m_128347_("frameThrowVecX", vx);
                    data.m_128347_("frameThrowVecY", vy);
                    data.m_128347_("frameThrowVecZ", vz);

                    // The decayed vector is written back before it is applied, so the next tick
                    // continues from it rather than from the launch velocity.
                    Vec3 currentVec = new Vec3(vx, vy, vz);

                    // Force application of velocity coordinates to the entity every tick
                    entity.m_20256_(currentVec);
                    entity.m_6478_(MoverType.SELF, currentVec);
                    entity.f_19864_ = true;

                    // Tumble spin: 25 deg pitch and 15 deg yaw per tick; head and body follow
                    // the yaw.
                    float spinPitchDelta = 25.0F;
                    float spinYawDelta = 15.0F;

                    // Java's % keeps the sign of the left operand. 350 + 25 becomes 15, while a
                    // negative value stays negative, within (-360, 360).
                    float newPitch = (entity.m_146909_() + spinPitchDelta) % 360.0F;
                    float newYaw = (entity.m_146908_() + spinYawDelta) % 360.0F;

                    entity.m_146926_(newPitch);
                    entity.f_19860_ = newPitch;
                    entity.m_146922_(newYaw);
                    entity.f_19859_ = newYaw;
                    entity.f_20885_ = newYaw;
                    entity.f_20883_ = newYaw;
                    entity.f_20884_ = newYaw;
                }

                // Collision Check (Landing or Hitting a Wall)
                // Ignore the first 5 ticks right at launch to give it an arc kick before
                // collision checking!
                boolean hitLanding = (thrownTick > 5) && (entity.m_20096_() || entity.f_19863_);
                boolean hitWall = (thrownTick > 5) && entity.f_19862_;

                // Safety expiry: stop flying and trigger explosion after 60 ticks (3 seconds)
                // maximum
                boolean maxDurationExceeded = thrownTick > 60;

                if (hitLanding || hitWall || maxDurationExceeded) {
                    data.m_128379_("frameThrownFlying", false);
                    // Removing the counter makes the next throw start again from 0.
                    data.m_128473_("frameThrownTick");

                    // Keep entity in Frame hold for 5 more ticks
                    data.m_128405_("frameTicks", 5);

                    entity.m_20331_(false);
                    entity.m_20242_(false);
                    entity.m_20334_(0, 0, 0);
                    entity.f_19864_ = true;

                    // Brief movement stun
                    MobEffect moveStun = ForgeRegistries.MOB_EFFECTS
                            .getValue(new ResourceLocation("cursedfate",
                                    "movement_stun"));
                    if (moveStun != null) {
                        // This lasts 10 ticks at amplifier 5. It is skipped if
                        // "cursedfate:movement_stun" is not registered.
                        entity.m_7292_(
                                new MobEffectInstance(moveStun, 10, 5, false, false));
                    }

                    // Mining fatigue
                    entity.m_7292_(new MobEffectInstance(
                            MobEffects.f_19597_, 10, 9, false, false));

                    // Clean up NBT
                    data.m_128473_("frameThrowVecX");
                    data.m_128473_("frameThrowVecY");
                    data.m_128473_("frameThrowVecZ");

                    // Play explosive impact sound
                    entity.m_9236_().m_5594_(null, entity.m_20183_(), SoundEvents.f_11983_,
                            SoundSource.PLAYERS, 1.5f, 0.8f);

                    // Retrieve caster to calculate damage
                    int ownerId = data.m_128451_("frameOwnerId");
                    LivingEntity owner = null;
                    // A missing owner id reads as 0. A lookup that finds nothing, or finds a
                    // non-living entity, leaves owner null. In that case the generic damage source
                    // below is used.
                    net.minecraft.world.entity.Entity ownerEntity = entity.m_9236_().m_6815_(ownerId);
                    if (ownerEntity instanceof LivingEntity) {
                        owner = (LivingEntity) ownerEntity;
                    }

                    // Thrower's KB value
                    double kb = 0.0D;
                    if (owner instanceof Player pOwner) {
                        try {
                            String output = BarrageProcedure
                                    .getCommandResult(pOwner, "/cursedfate Datapack ReturnAndPrint @s Output").trim();
                            kb = Double.parseDouble(output);
                        } catch (Exception ignored) {
                        }
                    }
                    // Cap KB at 150
                    if (kb > 150.0D)
                        kb = 150.0D;

                    // Base 7.5 collision damage, scaled by
                    // FramePunchProcedure.getArmorPiercingDamage.
                    float baseCollisionDamage = 7.5f;
                    // Owner may be null here.
                    float collisionDamage = FramePunchProcedure
                            .getArmorPiercingDamage(baseCollisionDamage, owner, entity);

                    // Prevent duplicate shatter-hit triggers if the collision processes across
                    // multiple ticks
                    if (!data.m_128471_("naoya_frameLandedShattered")) {
                        // The flag is set before damage is dealt, so any event fired during that
                        // damage sees it already set.
                        data.m_128379_("naoya_frameLandedShattered", true);
                        data.m_128379_("frameThrowShatter", true); // Mark thrown frame shatter state

                        // TEMPORARILY lift Frame hold status so the attack events pass through the
                        // actual hit logic.
                        boolean prevInFrame = data.m_128471_("inFrame");
                        // "frameThrownFlying" was already cleared above. Without that, and without
                        // clearing "inFrame" here, onLivingAttack would cancel this hit or turn it
                        // into a shatter.
                        data.m_128379_("inFrame", false);

                        // Apply impact damage attributed to the owner
                        if (owner instanceof Player playerOwner) {
                            // The damage source follows the owner's type: player, other living
                            // entity, or none.
                            entity.m_6469_(entity.m_269291_().m_269075_(playerOwner), collisionDamage);
                        } else if (owner != null) {
                            entity.m_6469_(entity.m_269291_().m_269333_(owner), collisionDamage);
                        } else {
                            entity.m_6469_(entity.m_269291_().m_269515_(), collisionDamage);
                        }

                        // Restore inFrame status
                        data.m_128379_("inFrame", prevInFrame);
                    }
                }
            }
        }

        // Run the shared frame timer logic
        FramePunchProcedure.tickFrame(entity);
    }

    // ==================================================================================
    // ATTACK BLOCKING LOGIC
    // Prevents entities from taking damage while in flight or caught in Frame.
    // ==================================================================================

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_())
            return;

        // A thrown entity is immune to every attack until its flight ends. HIGHEST priority
        // cancels before listeners at lower priorities run.
        if (entity.getPersistentData().m_128471_("frameThrownFlying")
                || entity.getPersistentData().m_128471_("frameThrownProjectile")) {
            event.setCanceled(true);
            return;
        }

        if (entity.getPersistentData().m_128471_("inFrame")) {
            // Is being hit in the Frame. Perform Frame Break!
            if (event.getSource()
                    .m_7639_() instanceof LivingEntity attacker) {
                FramePunchProcedure.tryShatter(attacker, entity);
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_())
            return;

        if (entity.getPersistentData().m_128471_("frameThrownFlying")
                || entity.getPersistentData().m_128471_("frameThrownProjectile")) {
            event.setCanceled(true);
            return;
        }

        // This only triggers at 8.0 or more while a burst dash is mapping or executing. It clears
        // both flags and the remaining dash ticks.
        if (event.getAmount() >= 8.0F && (entity.getPersistentData().m_128471_("burstDashMappingActive")
                || entity.getPersistentData().m_128471_("burstDashExecutionActive"))) {
            entity.getPersistentData().m_128379_("burstDashMappingActive", false);
            entity.getPersistentData().m_128379_("burstDashExecutionActive", false);
            entity.getPersistentData().m_128405_("dashTicksRemaining", 0);
            if (entity instanceof ServerPlayer serverPlayer) {
                // A count of 0 with empty arrays is sent to the player's own client to clear the
                // dash path shown there.
                NaoyaAddon.PACKET_HANDLER.sendTo(
                        new SyncBurstDashPathPacket(entity.m_19879_(), 0,
                                new float[0], new float[0], new float[0], new float[0], new float[0]),
                        serverPlayer.f_8906_.f_9742_,
                        NetworkDirection.PLAY_TO_CLIENT);
            }
            Player hitPlayer = (Player) entity;
            FramePunchProcedure.applyFrame(hitPlayer, entity);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_())
            return;

        if (entity.getPersistentData().m_128471_("frameThrownFlying")
                || entity.getPersistentData().m_128471_("frameThrownProjectile")) {
            event.setCanceled(true);
            return;
        }

        // LivingDamageEvent follows LivingHurtEvent for the same hit. When onLivingHurt has
        // already cleared the dash flags, this does not frame the player again. Unlike that
        // handler, this one leaves dashTicksRemaining untouched.
        if (entity instanceof Player player) {
            if (player.getPersistentData().m_128471_("burstDashMappingActive")
                    || player.getPersistentData().m_128471_("burstDashExecutionActive")) {
                if (event.getAmount() >= 8.0F) {
                    player.getPersistentData().m_128379_("burstDashMappingActive", false);
                    player.getPersistentData().m_128379_("burstDashExecutionActive", false);
                    if (player instanceof ServerPlayer serverPlayer) {
                        NaoyaAddon.PACKET_HANDLER.sendTo(
                                new SyncBurstDashPathPacket(player.m_19879_(), 0,
                                        new float[0], new float[0], new float[0], new float[0], new float[0]),
                                serverPlayer.f_8906_.f_9742_,
                                NetworkDirection.PLAY_TO_CLIENT);
                    }

                    FramePunchProcedure.applyFrame(player, player);
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_())
            return;

        // Death is cancelled while the entity is in flight, so it stays alive whatever its health.
        if (entity.getPersistentData().m_128471_("frameThrownFlying")
                || entity.getPersistentData().m_128471_("frameThrownProjectile")) {
            event.setCanceled(true);
            return;
        }
    }

    // ==================================================================================
    // FRAME ACTION PREVENTION
    // Caged targets cannot act (Attacking, Mining, Using Items, etc.)
    // ==================================================================================

    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        if (event.getEntity().getPersistentData().m_128471_("inFrame")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerInteract(PlayerInteractEvent event) {
        // Listening on the base type also covers every PlayerInteractEvent subclass.
        if (event.getEntity().getPersistentData().m_128471_("inFrame")) {
            event.setCanceled(true);
        }
    }
}
