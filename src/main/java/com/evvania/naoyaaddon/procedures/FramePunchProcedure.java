/*
 * Implements a punch that freezes ("frames") the nearest living target in front of a player, and
 * the later shatter of that frame. execute checks cooldowns and cursed energy, picks a target,
 * deals damage and writes frame state into the target's persistent NBT. applyFrame does the same
 * framing without those checks. tickFrame counts that state down each tick and ends it with bonus
 * damage or a delayed flow shatter. tryShatter and clearFrame end a frame early, and every frame
 * change is sent to clients through broadcastFrameState. All damage goes through
 * getArmorPiercingDamage, which scales by attacker strength and then inverts a fixed armor model.
 */
package com.evvania.naoyaaddon.procedures;

import com.evvania.naoyaaddon.NaoyaAddon;
import com.evvania.naoyaaddon.network.FrameSyncPacket;
import com.evvania.naoyaaddon.network.PlayFlowPunchPacket;

import cursedfate.network.CursedfateModVariables;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public class FramePunchProcedure {

    /**
     * Frame length in ticks, used both for the frameTicks countdown and for the length of the
     * effects applied to the target.
     */
    private static final int FRAME_DURATION = 20;

    /**
     * Cursed energy spent per punch; it is cast to int when built into the deduction command.
     */
    private static final double CE_COST = 75.0;

    /**
     * Scales the base damage by the attacker's buff multiplier, then returns the raw damage that
     * the reference armor model reduces back to that scaled value, so a hit against that armor
     * lands at the scaled amount. Example: base 3 with multiplier 0.5 gives a target of 1.5, and
     * the bisection returns about 13.5 raw.
     */
    public static float getArmorPiercingDamage(float baseDamage, LivingEntity attacker, LivingEntity victim) {
        double multiplier = getBuffMultiplier(attacker);
        return (float) rawForReferenceArmor((float)(baseDamage * multiplier));
    }

    public static float getArmorPiercingDamage(float baseDamage, LivingEntity attacker) {
        return getArmorPiercingDamage(baseDamage, attacker, null);
    }

    // Bisects for the raw damage that comes out as the requested amount after the reference mitigation
    private static double rawForReferenceArmor(float targetDamage) {
        if (targetDamage <= 0.0f) {
            return 0.0;
        }
        // The reference model never keeps more than 0.3024 of the raw value, so the raw answer is
        // at least the target. The upper bound of 200 covers small targets whose required raw
        // value is more than ten times the target.
        double low = targetDamage;
        double high = Math.max(targetDamage * 10.0, 200.0);
        // 24 halvings shrink the starting interval by a factor of 2^24, so a 200-wide range
        // resolves to about 0.00001.
        for (int i = 0; i < 24; i++) {
            double mid = (low + high) * 0.5;
            if (mitigateReference(mid) < targetDamage) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return (low + high) * 0.5;
    }

    // Damage left after 20 armor, 12 toughness and a flat 16/25 reduction
    private static float mitigateReference(double rawDamage) {
        int armor = 20;
        // Toughness 12 gives the divisor 2 + 12/4 = 5. Example: raw 10 gives 20 - 10/5 = 18, so 10
        // × (1 - 18/25) × (1 - 0.64) ≈ 1.0.
        return (float) rawDamage * (1.0f - Mth.m_14036_(armor - (float) rawDamage / (2.0f + 12.0f / 4.0f), armor * 0.2f, 20.0f) / 25.0f)
                * (1.0f - 16 / 25.0f);
    }

    private static double getBuffMultiplier(LivingEntity attacker) {
        double attackStrength = 0.5;

        if (attacker != null) {
            // Strength is an attribute value plus an EnchantmentHelper bonus for the attacker's
            // item. The cursedfate capability flags then add 3 for PerfectBody and 7 for
            // FleshArms.
            attackStrength = (float) attacker.m_21133_(Attributes.f_22281_) +
                    EnchantmentHelper.m_44833_(attacker.m_21205_(), MobType.f_21640_);

            AtomicBoolean hasPerfectBody = new AtomicBoolean(false);
            AtomicBoolean hasFleshArms = new AtomicBoolean(false);

            attacker.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
                CursedfateModVariables.PlayerVariables pv = vars;
                if (pv.PerfectBody) hasPerfectBody.set(true);
                if (pv.FleshArms) hasFleshArms.set(true);
            });

            if (hasPerfectBody.get()) attackStrength += 3.0;
            if (hasFleshArms.get()) attackStrength += 7.0;
        }

        // Twelve strength maps to a multiplier of 1, and the floor is 0.1. Example: strength 5
        // with PerfectBody gives 8/12 ≈ 0.67.
        double multiplier = Math.max(0.1, attackStrength / 12.0);

        // Low-strength attackers get a 20% lift. A null attacker keeps 0.5, so it gets max(0.1,
        // 0.042) × 1.2 = 0.12.
        if (attackStrength <= 1.0) {
            multiplier *= 1.2;
        }

        return multiplier;
    }

    /**
     * Only runs on the server for a player. The order of checks is debounce, ability cooldown 113,
     * cursed energy, then target search.
     */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof Player player)) {
            return;
        }
        if (world.m_5776_()) {
            return;
        }

        long gameTime = player.m_9236_().m_46467_();
        // A debounce of 10 game ticks keeps repeated triggers in the same moment from firing
        // twice. The timestamp is recorded before the energy check, so a failed attempt still
        // starts the debounce.
        if (gameTime - entity.getPersistentData().m_128454_("framePunchDebounce") < 10) {
            return;
        }

        if (SetAbilityCooldownProcedure.isOnCooldown(player, 113)) {
            return;
        }
        entity.getPersistentData().m_128356_("framePunchDebounce", gameTime);

        double commandCE = 0.0;
        try {
            // The energy value is read by parsing command output. Text that does not parse leaves
            // 0, which reads as not enough energy.
            commandCE = Double.parseDouble(BarrageProcedure.getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s CursedEnegry").trim());
        } catch (NumberFormatException e) {}

        if (commandCE < CE_COST) {
            BarrageProcedure.runCommand(player, "/title @s actionbar {\"text\":\"Not enough cursed energy!\",\"color\":\"red\"}");
            return;
        }
        // Energy is deducted before any target search, so a punch that finds no candidate still
        // costs 75.
        BarrageProcedure.runCommand(player, "/cursedfate Addon AddCursedEnergy @s -" + (int) CE_COST);

        long lastPunchTime = player.getPersistentData().m_128454_("lastFramePunchTime");
        // The two-step combo restarts if more than 300 ticks have passed since the last landed
        // punch.
        if (gameTime - lastPunchTime > 300) {
            player.getPersistentData().m_128405_("framePunchCombo", 0);
        }

        Vec3 look = player.m_20154_();
        AABB searchBox = player.m_20191_().m_82400_(5.5);
        List<LivingEntity> candidates = world.m_6443_(LivingEntity.class, searchBox, e -> {
            if (e == player) return false;
            double dist = e.m_20270_(player);
            // Candidates must be 0.5 to 5.5 blocks away, not already framed, and must pass the
            // player's m_142582_ check.
            if (dist < 0.5 || dist > 5.5) return false;
            if (e.getPersistentData().m_128471_("inFrame")) return false;
            if (!player.m_142582_(e)) return false;
            Vec3 directionToEntity = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(player.m_146892_()).m_82541_();
            double dotProduct = look.m_82526_(directionToEntity);
            // A dot product above 0.866 between the look vector and the direction to the target's
            // mid-height keeps only targets within about 30 degrees of where the player is aiming.
            return dotProduct > 0.866;
        });

        if (candidates.isEmpty()) {
            return;
        }

        int combo = player.getPersistentData().m_128451_("framePunchCombo");
        int cooldownDuration;

        // The combo alternates. The first punch sets a 5-duration cooldown and moves the combo to
        // 1. The second sets 21 and resets it to 0. The addon_framePunchCd stamp below follows the
        // same split, with 100 or 360 ticks.
        if (combo < 1) {
            cooldownDuration = 5;
            SetAbilityCooldownProcedure.setCooldownForAbility(player, 113, cooldownDuration);
            player.getPersistentData().m_128405_("framePunchCombo", combo + 1);
        } else {
            cooldownDuration = 21;
            SetAbilityCooldownProcedure.setCooldownForAbility(player, 113, cooldownDuration);
            player.getPersistentData().m_128405_("framePunchCombo", 0);
        }
        
        player.getPersistentData().m_128356_("lastFramePunchTime", gameTime);
        player.getPersistentData().m_128356_("addon_framePunchCd", gameTime + (combo < 1 ? 100 : 360));

        // The nearest candidate by distance becomes the only target.
        candidates.sort(Comparator.comparingDouble(c -> c.m_20270_(player)));
        LivingEntity target = candidates.get(0);

        target.m_6703_(player);
        double outputVal = 0;
        try {
            outputVal = Double.parseDouble(BarrageProcedure.getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s Output").trim());
        } catch (Exception e) {
        }

        float baseFrameDamage = 3.0f;
        // An Output stat of 90 or more raises the base hit from 3 to 3.5 before scaling.
        if (outputVal >= 90) baseFrameDamage = 3.5f;

        target.m_6469_(player.m_269291_().m_269333_(player), getArmorPiercingDamage(baseFrameDamage, player));

        CompoundTag targetData = target.getPersistentData();
        targetData.m_128379_("inFrame", true);
        targetData.m_128405_("frameTicks", FRAME_DURATION);
        targetData.m_128405_("frameOwnerId", player.m_19879_());
        targetData.m_128350_("frameYRot", target.m_146908_());
        targetData.m_128350_("frameXRot", target.m_146909_());
        targetData.m_128350_("frameHeadYRot", target.m_6080_());
        targetData.m_128350_("frameBodyYRot", target.f_20883_);

        // Yaw in degrees from the horizontal offset between target and player. It is sent to
        // clients with the frame state.
        float yRot = (float) (Math.toDegrees(Math.atan2(-(player.m_20185_() - target.m_20185_()), player.m_20189_() - target.m_20189_())));

        if (target instanceof Mob mob) {
            // frameHadAi stores the inverse of m_21525_, and clearFrame inverts it again, so the
            // mob's prior flag is restored after m_21557_(true) is set here.
            targetData.m_128379_("frameHadAi", !mob.m_21525_());
            mob.m_21557_(true);
            mob.m_21573_().m_26573_();
        }

        broadcastFrameState(world, target.m_19879_(), true, yRot, player.m_19879_());

        // A framed player has their pending ability cast and ability timer zeroed.
        if (target instanceof Player targetPlayer) {
            BarrageProcedure.runCommand(targetPlayer, "/cursedfate Datapack SetVariable @s AbilityToCast 0");
            BarrageProcedure.runCommand(targetPlayer, "/cursedfate Datapack SetVariable @s CursedfateAbilityTimer 0");
        }

        MobEffect stunEffect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate", "movement_stun"));
        if (stunEffect != null) {
            target.m_7292_(new MobEffectInstance(stunEffect, FRAME_DURATION, 5, false, false));
        }
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, FRAME_DURATION, 9, false, false));

        target.m_20334_(0, 0, 0);

        boolean flowActive = DodgeProcedure.hasFlow(player);
        if (flowActive) {
            // With flow, the punch plays the flow animation for tracking clients and the player.
            // It dashes the player 3.5 units along the horizontal look, and schedules a shatter on
            // the target, which tickFrame counts down. Without flow, it swings the main hand and
            // plays the barrage effect instead.
            PlayFlowPunchPacket flowPunchPacket = new PlayFlowPunchPacket(player.m_19879_(), 18);
            NaoyaAddon.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    flowPunchPacket);

            // Dash forward along the horizontal look direction
            Vec3 dashDir = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_().m_82490_(3.5);
            player.m_20256_(player.m_20184_().m_82549_(dashDir));
            player.f_19864_ = true;

            // Trigger flow shatter after 15 ticks (0.75 sec)
            targetData.m_128405_("flowShatterTicks", 15);
            world.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 1.5f);
        } else {
            player.m_21011_(InteractionHand.MAIN_HAND, true);
            BarrageProcedure.runCommand(player, "/photon fx photon:meleebarrage entity @s 0 1.6 0 0 0 0 1 1 1 0 true true look");
        }

        world.m_5594_(null, target.m_20183_(), SoundEvents.f_11986_, SoundSource.PLAYERS, 1.2f, 0.8f);
    }

    /**
     * Called once per tick per entity. Frames marked frameThrownFlying are paused and do not count
     * down.
     */
    public static void tickFrame(LivingEntity entity) {
        if (entity == null) return;
        CompoundTag data = entity.getPersistentData();
        if (!data.m_128471_("inFrame")) return;
        if (data.m_128471_("frameThrownFlying")) return;

        // Handle Flow Shatter
        if (data.m_128441_("flowShatterTicks")) {
            // Both counters tick on the same calls. A flow shatter of 15 against a frame of 20
            // fires on the 15th call, while frameTicks still holds 6.
            int timer = data.m_128451_("flowShatterTicks") - 1;
            if (timer <= 0) {
                data.m_128473_("flowShatterTicks");
                // The shatter is credited to m_21188_ when that returns an entity. Otherwise a
                // flat 7 generic damage ends the frame.
                if (entity.m_21188_() != null) {
                    tryShatter(entity.m_21188_(), entity);
                } else {
                    // No known attacker: shatter with generic damage
                    entity.m_6469_(entity.m_269291_().m_269264_(), 7.0f);
                    clearFrame(entity);
                    entity.m_9236_().m_5594_(null, entity.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.5f, 0.55f);
                }
                // Returning here skips the frameTicks decrement, because the frame was already
                // cleared.
                return;
            }
            data.m_128405_("flowShatterTicks", timer);
        }

        int frameTicks = data.m_128451_("frameTicks") - 1;
        if (frameTicks <= 0) {
            float bonus = 7.0f;
            // frameThrowShatter cancels the expiry bonus and is consumed here.
            if (data.m_128471_("frameThrowShatter")) {
                bonus = 0.0f;
                data.m_128473_("frameThrowShatter");
            }

            if (bonus > 0.0f) {
                // With no attacker, the multiplier is 0.12, so the 7 bonus becomes a reference
                // target of 0.84 before the armor inversion.
                entity.m_6469_(entity.m_269291_().m_269264_(), getArmorPiercingDamage(bonus, null));
            }

            clearFrame(entity);
            entity.m_9236_().m_5594_(null, entity.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.5f, 0.55f);
        } else {
            data.m_128405_("frameTicks", frameTicks);
        }
    }

    /**
     * Ends a frame early and deals shatter damage. The attacker must be non-null, because its
     * persistent data is read without a check. Thrown frames cannot be shattered here.
     */
    public static void tryShatter(LivingEntity attacker, LivingEntity victim) {
        if (victim == null) return;
        if (!victim.getPersistentData().m_128471_("inFrame")) return;
        if (victim.getPersistentData().m_128471_("frameThrownFlying") || victim.getPersistentData().m_128471_("frameThrownProjectile")) return;

        int remainingTicks = victim.getPersistentData().m_128451_("frameTicks");
        boolean isAtMoment = remainingTicks >= 2 && remainingTicks <= 5;

        clearFrame(victim);

        victim.m_21195_(MobEffects.f_19597_);
        victim.m_21195_(MobEffects.f_19620_);
        MobEffect stunEffect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate", "movement_stun"));
        if (stunEffect != null) {
            victim.m_21195_(stunEffect);
        }

        double outputVal = 0;
        if (attacker instanceof Player pCast) {
            try {
                outputVal = Double.parseDouble(BarrageProcedure.getCommandResult(pCast, "/cursedfate Datapack ReturnAndPrint @s Output").trim());
            } catch (Exception e) {
            }
        }

        float dmg = 0;
        boolean flowActive = false;
        if (attacker instanceof Player pFlow) {
            flowActive = DodgeProcedure.hasFlow(pFlow);
        }
        // orbitalBarrageActive takes priority, and chosoBarraging counts only without it. Either
        // one makes the shatter deal no damage.
        boolean orbitalActive = attacker.getPersistentData().m_128471_("orbitalBarrageActive");
        boolean chosoActive = attacker.getPersistentData().m_128471_("chosoBarraging") && !orbitalActive;

        boolean followUpKick = victim.getPersistentData().m_128471_("followUpKickShatter");

        // A follow-up kick shatter deals 2 and consumes its flag. Otherwise the base is 4, or 6
        // with flow, plus 2 at Output 100 or more. Example: flow with Output 100 gives 8 before
        // scaling.
        if (followUpKick) {
            dmg = 2.0f;
            victim.getPersistentData().m_128473_("followUpKickShatter");
        } else if (orbitalActive || chosoActive) {
            dmg = 0.0f;
        } else {
            float baseShatter = flowActive ? 6.0f : 4.0f;
            if (outputVal >= 100) {
                baseShatter += 2.0f;
            }
            dmg = baseShatter;
        }
        if (dmg > 0) {
            victim.m_6469_(attacker.m_269291_().m_269333_(attacker), getArmorPiercingDamage(dmg, attacker, victim));
        }

        victim.m_9236_().m_5594_(null, victim.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 2.0f, 0.45f);
    }

    /**
     * If the victim is already framed, applyFrame returns early and tryShatter breaks the existing
     * frame.
     */
    public static void instantFrameAndShatter(LivingEntity attacker, LivingEntity victim) {
        applyFrame(attacker, victim);
        tryShatter(attacker, victim);
    }

    /**
     * Frames the victim as execute does, with the same NBT, effects, AI handling and broadcast,
     * but deals no damage and skips cooldowns, energy and the player-variable reset. Self-framing
     * and re-framing are ignored.
     */
    public static void applyFrame(LivingEntity attacker, LivingEntity victim) {
        if (victim == null || victim == attacker) return;
        if (victim.getPersistentData().m_128471_("inFrame")) return;

        CompoundTag tv = victim.getPersistentData();
        tv.m_128379_("inFrame", true);
        tv.m_128405_("frameTicks", FRAME_DURATION);
        tv.m_128405_("frameOwnerId", attacker.m_19879_());
        tv.m_128350_("frameYRot", victim.m_146908_());
        tv.m_128350_("frameXRot", victim.m_146909_());
        tv.m_128350_("frameHeadYRot", victim.m_6080_());
        tv.m_128350_("frameBodyYRot", victim.f_20883_);

        float yRot = (float) (Math.toDegrees(Math.atan2(-(attacker.m_20185_() - victim.m_20185_()), attacker.m_20189_() - victim.m_20189_())));

        if (victim instanceof Mob mob) {
            tv.m_128379_("frameHadAi", !mob.m_21525_());
            mob.m_21557_(true);
            mob.m_21573_().m_26573_();
        }

        MobEffect stunEffect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate", "movement_stun"));
        if (stunEffect != null) {
            victim.m_7292_(new MobEffectInstance(stunEffect, FRAME_DURATION, 5, false, false));
        }
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, FRAME_DURATION, 9, false, false));

        victim.m_20334_(0, 0, 0);

        broadcastFrameState(victim.m_9236_(), victim.m_19879_(), true, yRot, attacker.m_19879_());
    }

    /**
     * Removes the frame keys and flowShatterTicks. The throw-related flags are left for their own
     * handlers.
     */
    public static void clearFrame(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        data.m_128473_("inFrame");
        data.m_128473_("frameTicks");
        data.m_128473_("frameOwnerId");
        data.m_128473_("frameYRot");
        data.m_128473_("frameXRot");
        data.m_128473_("frameHeadYRot");
        data.m_128473_("frameBodyYRot");
        data.m_128473_("flowShatterTicks");

        entity.m_21195_(MobEffects.f_19597_);
        entity.m_21195_(MobEffects.f_19620_);
        MobEffect stunEffect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate", "movement_stun"));
        if (stunEffect != null) {
            entity.m_21195_(stunEffect);
        }

        // A mob framed without a stored frameHadAi is given m_21557_(false).
        if (entity instanceof Mob mob) {
            if (data.m_128441_("frameHadAi")) {
                mob.m_21557_(!data.m_128471_("frameHadAi"));
                data.m_128473_("frameHadAi");
            } else {
                mob.m_21557_(false);
            }
        }

        // Clients receive inFrame false with yaw and owner zeroed.
        broadcastFrameState(entity.m_9236_(), entity.m_19879_(), false, 0, 0);
    }

    /**
     * Server-side only. Sends the state to every player in the level's dimension, not just those
     * tracking the entity.
     */
    public static void broadcastFrameState(LevelAccessor world, int entityId, boolean inFrame, float yRot, int ownerId) {
        if (!world.m_5776_() && world instanceof ServerLevel serverLevel) {
            FrameSyncPacket packet = new FrameSyncPacket(entityId, inFrame, yRot, ownerId);
            NaoyaAddon.PACKET_HANDLER.send(
                    PacketDistributor.DIMENSION.with(() -> serverLevel.m_46472_()),
                    packet
            );
        }
    }
}
