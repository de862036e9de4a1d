/*
 * Runs a projection dash ability for players. execute starts the dash once, onPlayerTick advances
 * it every server tick, and finishDash ends it. The three share state only through the entity's
 * persistent NBT (dashing and crashing flags, speed, yaw, trail and heart-punch keys), so execute
 * must seed those keys before the tick handler reads them. Each tick the handler moves the player
 * along a steered yaw, ramps speed toward a cap derived from output, hurts entities it touches,
 * drops afterimage frames, and may strike, break blocks or run on water. A missed strike at high
 * output ends the dash in a timed crash slide, which the same handler plays out before any dash
 * logic.
 */
package com.evvania.naoyaaddon.procedures;

import com.evvania.naoyaaddon.NaoyaAddon;
import com.evvania.naoyaaddon.config.NaoyaAddonConfig;
import com.evvania.naoyaaddon.entity.ModEntities;
import com.evvania.naoyaaddon.entity.ProjectionFrameEntity;
import com.evvania.naoyaaddon.network.NaoyaAddonVariables;
import com.evvania.naoyaaddon.network.PlayCrashPacket;
import com.evvania.naoyaaddon.network.PlayHeartPunchPacket;
import com.evvania.naoyaaddon.network.SyncDashYawPacket;

import cursedfate.network.CursedfateModVariables;

import java.text.DecimalFormat;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Forge subscribes the static onPlayerTick method below to the event bus, so no instance of this
 * class is needed.
 */
@Mod.EventBusSubscriber
public class ProjectionDashProcedure {
   /**
    * Maximum yaw change per tick, in degrees, at full and at zero turn restriction. Both are 4, so
    * the per-tick cap stays 4 degrees whatever the restriction is.
    */
   private static final float TURN_RATE_LOCKED = 4.0F;
   private static final float TURN_RATE_FREE = 4.0F;
   /**
    * Fraction of the remaining yaw gap closed each tick: 0.85 when turning is free and 0.3 when
    * fully restricted, blended linearly between the two.
    */
   private static final float TURN_SMOOTHING_LOCKED = 0.3F;
   private static final float TURN_SMOOTHING_FREE = 0.85F;
   /**
    * Output range over which turn restriction ramps up. At or below 50 the dash yaw simply follows
    * the player's look, and at 90 or above the restriction is full.
    */
   private static final double TURN_RESTRICT_START = 50.0D;
   private static final double TURN_RESTRICT_FULL = 90.0D;
   private static final double SPEED_PER_TICK = 0.8D;
   /**
    * Ticks a dash lasts once the ability is no longer held. While it is held, the tick handler
    * tops the count back up to this value every tick.
    */
   private static final int DASH_DURATION_TICKS = 12;

   /**
    * Delegates to BarrageProcedure, which runs a command as the entity and returns its printed
    * result as text for parseDouble to read.
    */
   private static String getCommandResult(Entity entity, String command) {
      return BarrageProcedure.getCommandResult(entity, command);
   }

   /**
    * Commands run only for players; any other entity is ignored without error.
    */
   private static void runCommand(Entity entity, String command) {
      if (entity instanceof Player player) {
         BarrageProcedure.runCommand(player, command);
      }

   }

   /**
    * Pulls the first signed decimal number out of command output, so "Output: 72.5" gives 72.5 and
    * "-3" gives -3.0. Text with no digits, or any exception, yields 0.0.
    */
   private static double parseDouble(String text) {
      try {
         Pattern pattern = Pattern.compile("-?\\d+(\\.\\d+)?");
         Matcher matcher = pattern.matcher(text);
         return matcher.find() ? Double.parseDouble(matcher.group()) : 0.0D;
      } catch (Exception e) {
         return 0.0D;
      }
   }

   /**
    * Starts a dash on the server only. It returns early if the entity is already dashing or
    * crashing, if ability 118 is on cooldown, or if cursed energy is below the cost of 5 (exactly
    * 5 is enough). On success it sets the dashing flag, turns off the dodge passive, charges the
    * energy and seeds every NBT key that the tick handler reads.
    */
   public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
      if (entity != null) {
         if (!world.m_5776_()) {
            CompoundTag data = entity.getPersistentData();
            if (data.m_128471_("projectionCrashing")) {
               return;
            }

            if (data.m_128471_("projectionDashing")) {
               return;
            }

            // The same id 118 is what the tick handler compares with the selected ability to
            // decide whether the dash is still held, and what finishDash puts on cooldown.
            if (!SetAbilityCooldownProcedure.isOnCooldown(entity, 118.0D)) {
               // Output drives speed, turn restriction and every threshold in the tick handler. It
               // is read here once, and the handler reads it again each tick, so changes during a
               // dash take effect.
               double output = parseDouble(getCommandResult(entity, "/cursedfate Datapack ReturnAndPrint @s Output"));
               double cost = 5.0D;
               double energy = parseDouble(getCommandResult(entity, "/cursedfate Datapack ReturnAndPrint @s CursedEnegry"));
               if (cost > energy) {
                  return;
               }

               data.m_128379_("projectionDashing", true);
               data.m_128405_("dashTicksRemaining", DASH_DURATION_TICKS);
               entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent((variables) -> {
                  if (variables.DodgePassiveEnabled) {
                     variables.DodgePassiveEnabled = false;
                     variables.syncPlayerVariables(entity);
                  }

               });
               // Dash yaw and target yaw both start at the current facing, so the first steering
               // step has no gap to close.
               float startYaw = entity.m_146908_();
               data.m_128350_("dashYaw", startYaw);
               data.m_128350_("dashTargetYaw", startYaw);
               // This health is the baseline for the 6-point damage check that aborts the dash.
               // Non-living entities get 20.
               data.m_128347_("dashStartHealth", entity instanceof LivingEntity ? (double)((LivingEntity)entity).m_21223_() : 20.0D);
               data.m_128347_("trailDistAccum", 0.0D);
               data.m_128405_("frameCounter", 0);
               // Clearing the heart-punch flags here is what re-arms the strike. Otherwise they
               // stay set after a strike until the next dash starts.
               data.m_128379_("heartPunchStrike", false);
               data.m_128379_("heartPunchWindupPlaying", false);
               entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent((variables) -> {
                  variables.ProjectionDashing = true;
                  variables.syncPlayerVariables(entity);
               });
               // DecimalFormat("#") writes the cost with no decimals, so the command ends in "-5".
               runCommand(entity, "/cursedfate Addon AddCursedEnergy @s -" + (new DecimalFormat("#")).format(cost));
               // Example with output 60: max speed max(0.7, 1.5) = 1.5, ramp max(20, 50) = 50
               // ticks, acceleration (1.5 - 0.6) / 50 = 0.018 per tick. Output 0 gives 0.7, 80
               // ticks and 0.00125.
               double maxSpeed = Math.max(0.7D, 0.5D + output / 60.0D);
               double rampTicks = Math.max(20.0D, 80.0D - output / 2.0D);
               double startSpeed = 0.6D;
               double acceleration = (maxSpeed - startSpeed) / rampTicks;
               data.m_128347_("dashMaxSpeed", maxSpeed);
               data.m_128347_("dashAcceleration", acceleration);
               data.m_128347_("dashCurrentSpeed", startSpeed);
               data.m_128347_("dashOutput", output);
               if (!world.m_5776_()) {
                  try {
                     // A failed sound lookup is swallowed, so a missing sound never stops the dash
                     // from starting.
                     SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("naoyaaddon", "projection_dash"));
                     if (sound != null) {
                        ((Level)world).m_5594_(null, BlockPos.m_274561_(x, y, z), sound, SoundSource.PLAYERS, 0.8F, 1.5F);
                     }
                  } catch (Exception e) {
                  }
               }

               data.m_128347_("dashDistance", 0.0D);
               if (entity instanceof LivingEntity) {
                  LivingEntity living = (LivingEntity)entity;
                  // Body rotation snaps to the start yaw so the model faces the dash direction
                  // from the first tick.
                  living.f_20883_ = startYaw;
                  living.f_20884_ = startYaw;
               }

            }
         }
      }
   }

   /**
    * Handles every player at the end phase of the tick. The bruise counter counts down on both
    * sides; everything else runs on the server only. A crash in progress takes the whole tick and
    * returns. Otherwise, if a dash is active, the handler runs in this order: end conditions,
    * speed update, heart-punch states, flow effects, steering, movement, contact damage, energy
    * drain and trail frames.
    */
   @SubscribeEvent
   public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
      if (event.phase == TickEvent.Phase.END) {
         Player player = event.player;
         CompoundTag data = player.getPersistentData();
         // naoya_bruiseTicks is counted down here toward zero and never goes below it.
         int bruiseTicks = data.m_128451_("naoya_bruiseTicks");
         if (bruiseTicks > 0) {
            data.m_128405_("naoya_bruiseTicks", bruiseTicks - 1);
         }

         if (!player.m_9236_().m_5776_()) {
            // Crash phase: while ticks remain, the player's rotation is pinned to the yaw and
            // pitch stored when the crash began, and the player slides forward.
            if (data.m_128471_("projectionCrashing")) {
               int crashTicks = data.m_128451_("crashTicksRemaining");
               if (crashTicks > 0) {
                  data.m_128405_("crashTicksRemaining", crashTicks - 1);
                  float crashYaw = data.m_128457_("crashYaw");
                  float crashPitch = data.m_128457_("crashPitch");
                  player.m_146922_(crashYaw);
                  player.m_146926_(crashPitch);
                  // The previous-tick rotations are set as well, so there is no interpolation back
                  // toward the old facing.
                  player.f_19860_ = crashPitch;
                  player.f_19859_ = crashYaw;
                  player.f_20885_ = crashYaw;
                  player.f_20886_ = crashYaw;
                  player.f_20883_ = crashYaw;
                  player.f_20884_ = crashYaw;
                  Vec3 forward = Vec3.m_82498_(0.0F, crashYaw);
                  // Clamped to at least 1 so the fade ratio below never divides by zero.
                  int totalTicks = Math.max(1, data.m_128451_("crashTicksTotal"));
                  // Slide speed fades out over the course of the crash
                  double slideSpeed = 0.5D + data.m_128459_("dashOutput") / 120.0D * 0.5D;
                  // Example: output 120 gives 0.5 + 1.0 * 0.5 = 1.0 blocks per tick, and with 25
                  // of 50 ticks left the slide is 0.5. finishDash does not clear dashOutput, so
                  // the crash still sees the dash's last output.
                  slideSpeed *= (double)crashTicks / (double)totalTicks;
                  // A stunned crash keeps the rotation lock and the end effects, but the player
                  // does not move.
                  if (data.m_128471_("naoya_isStunnedCrashing")) {
                     slideSpeed = 0.0D;
                  }

                  double motionX = forward.f_82479_ * slideSpeed;
                  double motionZ = forward.f_82481_ * slideSpeed;
                  // Only horizontal motion is replaced. The current vertical motion is kept, so
                  // falling continues.
                  player.m_20334_(motionX, player.m_20184_().f_82480_, motionZ);
                  // Marking the player as hurt makes the new velocity get sent to the client.
                  player.f_19864_ = true;
                  if (player instanceof ServerPlayer) {
                     ServerPlayer serverPlayer = (ServerPlayer)player;
                     // Sent on every crash tick so the client keeps the locked yaw and pitch.
                     SyncDashYawPacket packet = new SyncDashYawPacket(serverPlayer.m_19879_(), crashYaw, crashPitch, (float)data.m_128459_("dashCurrentSpeed"));
                     NaoyaAddon.PACKET_HANDLER.sendTo(packet, serverPlayer.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
                  }

                  if (player.m_9236_() instanceof ServerLevel) {
                     ServerLevel serverLevel = (ServerLevel)player.m_9236_();
                     serverLevel.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 0.1D, player.m_20189_(), 2, 0.3D, 0.1D, 0.3D, 0.05D);
                     if (Math.random() < 0.2D) {
                        serverLevel.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.5D, player.m_20189_(), 1, 0.3D, 0.3D, 0.3D, 0.02D);
                     }
                  }

                  // The tick that counts down from 1 to 0 also ends the crash, so a crash of N
                  // ticks runs exactly N ticks.
                  int ticksLeft = crashTicks - 1;
                  if (ticksLeft <= 0) {
                     data.m_128379_("projectionCrashing", false);
                     // Read before it is cleared so the end effects below can branch on it.
                     boolean wasStunned = data.m_128471_("naoya_isStunnedCrashing");
                     data.m_128379_("naoya_isStunnedCrashing", false);
                     if (player instanceof ServerPlayer) {
                        ServerPlayer serverPlayer = (ServerPlayer)player;
                        NaoyaAddon.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> {
                           return serverPlayer;
                        }), new PlayCrashPacket(serverPlayer.m_19879_(), 0.0F));
                        // Every field is NaN. This class sends these values whenever it stops
                        // steering the client's rotation.
                        NaoyaAddon.PACKET_HANDLER.sendTo(new SyncDashYawPacket(serverPlayer.m_19879_(), Float.NaN, Float.NaN, Float.NaN), serverPlayer.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
                     }

                     // A stunned crash ends with two long effects of 1200 ticks. Otherwise, output
                     // of 115 or more gives two brief 100-tick effects, and lower output gives
                     // none.
                     if (wasStunned) {
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 1200, 2, false, false));
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 1200, 3, false, false));
                     } else if (data.m_128459_("dashOutput") >= 115.0D) {
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 1, false, false));
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 0, false, false));
                     }
                  }

                  // Returns whenever crash ticks remained, including on the last one, so no dash
                  // logic runs on a tick that handled a crash.
                  return;
               }
            }

            if (data.m_128471_("projectionDashing")) {
               // The dash counts as held while the player's selected ability is 118. A missing
               // capability falls back to a fresh default variables object.
               boolean holding = player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new NaoyaAddonVariables.PlayerVariables()).CursedfateAbilityToCast == 118.0D;
               int ticksRemaining = data.m_128451_("dashTicksRemaining");
               if (holding) {
                  // Holding keeps the remaining count at 12 or more, so the dash winds down only
                  // after release and then lasts at most 12 more ticks.
                  ticksRemaining = Math.max(ticksRemaining, DASH_DURATION_TICKS);
                  // Runs when game time is divisible by 20, once per 20 ticks. That costs 70
                  // energy per 20 ticks held, on top of the 3 drained further down.
                  if (player.m_9236_().m_46467_() % 20L == 0L) {
                     runCommand(player, "/cursedfate Addon AddCursedEnergy @s -70.0");
                  }
               }

               // Three end conditions are checked in order: no ticks left, then a health drop of 6
               // or more since the dash began, then energy at or below 5.
               if (ticksRemaining <= 0) {
                  finishDash(player, data);
               } else {
                  double startHealth = data.m_128459_("dashStartHealth");
                  double currentHealth = (double)player.m_21223_();
                  if (startHealth - currentHealth >= 6.0D) {
                     finishDash(player, data);
                  } else {
                     double energy = parseDouble(getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s CursedEnegry"));
                     if (energy <= 5.0D) {
                        finishDash(player, data);
                     } else {
                        // Output and the speeds derived from it are refreshed every tick, so the
                        // ramp follows output changes. Current speed only climbs by the
                        // acceleration and is clamped at the new cap.
                        double output = parseDouble(getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s Output"));
                        data.m_128347_("dashOutput", output);
                        double maxSpeed = Math.max(0.7D, 0.5D + output / 60.0D);
                        double rampTicks = Math.max(20.0D, 80.0D - output / 2.0D);
                        double startSpeed = 0.6D;
                        double acceleration = (maxSpeed - startSpeed) / rampTicks;
                        data.m_128347_("dashMaxSpeed", maxSpeed);
                        data.m_128347_("dashAcceleration", acceleration);
                        double currentSpeed = data.m_128459_("dashCurrentSpeed") + acceleration;
                        if (currentSpeed > maxSpeed) {
                           currentSpeed = maxSpeed;
                        }

                        data.m_128347_("dashCurrentSpeed", currentSpeed);
                        boolean flow = false;

                        // Flow is read from another mod's capability. Any failure while reading it
                        // leaves flow false.
                        try {
                           flow = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new CursedfateModVariables.PlayerVariables()).Flow;
                        } catch (Exception e) {
                        }

                        // This class reads heartPunchHeld but never writes it.
                        boolean heartPunchHeld = data.m_128471_("heartPunchHeld");
                        boolean heartPunchStrike = data.m_128471_("heartPunchStrike");
                        // Holding the punch near top speed (95% of max, for example 1.425 when max
                        // is 1.5) starts the windup once. Releasing after the windup fires a
                        // single strike, and heartPunchStrike then blocks both branches until the
                        // next dash.
                        if (heartPunchHeld && !heartPunchStrike) {
                           if (currentSpeed >= maxSpeed * 0.95D && !data.m_128471_("heartPunchWindupPlaying")) {
                              data.m_128379_("heartPunchWindupPlaying", true);
                              if (player instanceof ServerPlayer) {
                                 ServerPlayer serverPlayer = (ServerPlayer)player;
                                 NaoyaAddon.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> {
                                    return serverPlayer;
                                 }), new PlayHeartPunchPacket(serverPlayer.m_19879_(), 0));
                              }
                           }
                        } else if (!heartPunchHeld && data.m_128471_("heartPunchWindupPlaying") && !heartPunchStrike) {
                           // Releasing the held punch after the windup triggers the strike
                           data.m_128379_("heartPunchWindupPlaying", false);
                           data.m_128379_("heartPunchStrike", true);
                           if (player instanceof ServerPlayer) {
                              ServerPlayer serverPlayer = (ServerPlayer)player;
                              NaoyaAddon.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> {
                                 return serverPlayer;
                              }), new PlayHeartPunchPacket(serverPlayer.m_19879_(), 1));
                              // Set only for server players. The block below counts it down each
                              // tick while the strike flag stays set.
                              data.m_128405_("heartPunchStrikeTimer", 5);
                           }

                           // The strike area is the player's bounding box grown by 1.5 blocks
                           // sideways and 1 block vertically.
                           AABB strikeBox = player.m_20191_().m_82377_(1.5D, 1.0D, 1.5D);
                           List<LivingEntity> strikeTargets = player.m_9236_().m_45976_(LivingEntity.class, strikeBox);
                           boolean hitAny = false;

                           for (LivingEntity target : strikeTargets) {
                              if (target != player && target.m_6084_()) {
                                 hitAny = true;
                                 // Output is queried again for each target. Damage for output 0 is
                                 // 10. For output 60 it is 10 + 2.5 = 12.5 divided by 1 + 4 = 5,
                                 // giving 2.5 before armor piercing, so higher output makes this
                                 // strike weaker.
                                 double strikeOutput = parseDouble(getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s Output"));
                                 float damage = 10.0F + (float)(strikeOutput / 120.0D * 5.0D);
                                 damage /= 1.0F + (float)(strikeOutput / 15.0D);
                                 damage = FramePunchProcedure.getArmorPiercingDamage(damage, player, target);
                                 target.m_6469_(player.m_269291_().m_269075_(player), damage);
                                 // Knockback of 3 + output / 20 is scaled by how close the dash is
                                 // to its cap. For example, output 60 at full speed gives 6 along
                                 // the look direction, with a small fixed upward push.
                                 double knockback = 3.0D + strikeOutput / 20.0D;
                                 knockback *= currentSpeed / maxSpeed;
                                 Vec3 look = player.m_20154_();
                                 target.m_20334_(look.f_82479_ * knockback, 0.1D, look.f_82481_ * knockback);
                                 target.f_19864_ = true;
                                 if (player.m_9236_() instanceof ServerLevel) {
                                    ServerLevel serverLevel = (ServerLevel)player.m_9236_();
                                    serverLevel.m_8767_(ParticleTypes.f_123813_, target.m_20185_(), target.m_20186_() + 1.0D, target.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
                                    serverLevel.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + 1.0D, target.m_20189_(), 20, 0.5D, 0.5D, 0.5D, 0.2D);
                                 }
                              }
                           }

                           if (hitAny) {
                              player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1.0F, 1.0F);
                              player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.5F, 1.5F);
                           } else if (output >= 60.0D) {
                              // A missed strike at high output sends the player into a crash
                              finishDash(player, data);
                              // finishDash runs first and clears the dashing flag, so from the
                              // next tick the crash branch above takes over. Its yaw release and
                              // heart-punch packet go out before the crash packet.
                              data.m_128379_("projectionCrashing", true);
                              // Example: output 60 gives a factor of min(1, 1.0) = 1.0 and 50
                              // crash ticks. Output 120 gives 0.5 and 100 ticks. Output 150 clamps
                              // the factor to 0.3 and gives 166 ticks, so higher output means a
                              // longer crash.
                              float crashFactor = (float)Math.max(0.3D, Math.min(1.0D, 1.5D - output / 120.0D));
                              int crashTicks = (int)(50.0F / crashFactor);
                              data.m_128405_("crashTicksRemaining", crashTicks);
                              data.m_128405_("crashTicksTotal", crashTicks);
                              data.m_128350_("crashYaw", player.m_146908_());
                              data.m_128350_("crashPitch", player.m_146909_());
                              if (player instanceof ServerPlayer) {
                                 ServerPlayer serverPlayer = (ServerPlayer)player;
                                 NaoyaAddon.PACKET_HANDLER.sendTo(new SyncDashYawPacket(serverPlayer.m_19879_(), Float.NaN, Float.NaN, Float.NaN), serverPlayer.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
                                 NaoyaAddon.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> {
                                    return serverPlayer;
                                 }), new PlayCrashPacket(serverPlayer.m_19879_(), crashFactor));
                              }

                              // Returns so that no steering or movement runs after the dash has
                              // ended.
                              return;
                           }
                        }

                        if (heartPunchStrike) {
                           int strikeTimer = data.m_128451_("heartPunchStrikeTimer");
                           if (strikeTimer > 0) {
                              data.m_128405_("heartPunchStrikeTimer", strikeTimer - 1);
                           }
                        }

                        double moveSpeed = currentSpeed;
                        // With flow and output of 90 or more, the dash gains 25% speed, frames
                        // nearby non-player mobs, breaks blocks ahead and adds particles and wind
                        // effects.
                        if (flow && output >= 90.0D) {
                           moveSpeed = currentSpeed * 1.25D;
                           AABB frameBox = player.m_20191_().m_82377_(2.5D, 1.5D, 2.5D);
                           List<LivingEntity> frameTargets = player.m_9236_().m_45976_(LivingEntity.class, frameBox);

                           for (LivingEntity target : frameTargets) {
                              // Players, and entities already flagged inFrame, are skipped, so
                              // each mob is framed only once.
                              if (target != player && target.m_6084_() && !(target instanceof Player) && !target.getPersistentData().m_128471_("inFrame")) {
                                 FramePunchProcedure.applyFrame(player, target);
                              }
                           }

                           if (player.m_9236_() instanceof ServerLevel) {
                              ServerLevel serverLevel = (ServerLevel)player.m_9236_();
                              // Forward is (-sin, cos) of the dash yaw, matching the movement
                              // vector further down. Side is the perpendicular (cos, sin), which
                              // spreads the wide pass left and right.
                              double dashRadians = Math.toRadians((double)data.m_128457_("dashYaw"));
                              double forwardX = -Math.sin(dashRadians);
                              double forwardZ = Math.cos(dashRadians);
                              double sideX = Math.cos(dashRadians);
                              double sideZ = Math.sin(dashRadians);
                              // Block breaking runs on every third tick of the player's own tick
                              // count.
                              if (player.f_19797_ % 3 == 0) {
                                 // Narrow pass: four blocks straight ahead, at feet, waist and
                                 // head height. A block breaks only if it is not air, its hardness
                                 // is at least 0 and below 50, and the config allows destruction.
                                 // Broken blocks drop nothing.
                                 for(int distance = 1; distance <= 4; ++distance) {
                                    for(double height : new double[]{0.1D, 0.9D, 1.7D}) {
                                       BlockPos pos = BlockPos.m_274561_(player.m_20185_() + forwardX * (double)distance, player.m_20186_() + height, player.m_20189_() + forwardZ * (double)distance);
                                       BlockState state = serverLevel.m_8055_(pos);
                                       float hardness = state.m_60800_(serverLevel, pos);
                                       if (!state.m_60795_() && hardness >= 0.0F && hardness < 50.0F && NaoyaAddonConfig.get(serverLevel).npcBlockDestruction) {
                                          serverLevel.m_46961_(pos, false);
                                          serverLevel.m_5594_(null, pos, SoundEvents.f_11983_, SoundSource.BLOCKS, 0.4F, 1.0F + (float)(Math.random() * 0.4D));
                                       }
                                    }
                                 }

                                 // Clear a wider path ahead, at most 10 blocks per pass
                                 int broken = 0;
                                 // Positions below the player's own block row are skipped, so this
                                 // pass never digs into the floor.
                                 int minY = player.m_146904_();

                                 // Wide pass: 3 rows ahead by 5 columns across at two heights, 30
                                 // positions in all, capped at 10 counted blocks. The break effect
                                 // plays and the count rises even when the config forbids
                                 // destruction, so blocks that stay in place can use up the cap.
                                 for(int distance = 1; distance <= 3 && broken < 10; ++distance) {
                                    for(int side = -2; side <= 2 && broken < 10; ++side) {
                                       for(double height : new double[]{0.5D, 1.5D}) {
                                          if (broken >= 10) {
                                             break;
                                          }

                                          BlockPos pos = BlockPos.m_274561_(player.m_20185_() + forwardX * (double)distance + sideX * (double)side, player.m_20186_() + height, player.m_20189_() + forwardZ * (double)distance + sideZ * (double)side);
                                          if (pos.m_123342_() < minY) {
                                             continue;
                                          }

                                          BlockState state = serverLevel.m_8055_(pos);
                                          float hardness = state.m_60800_(serverLevel, pos);
                                          if (!state.m_60795_() && hardness >= 0.0F && hardness < 50.0F) {
                                             serverLevel.m_46796_(2001, pos, Block.m_49956_(state));
                                             if (NaoyaAddonConfig.get(serverLevel).npcBlockDestruction) {
                                                serverLevel.m_46961_(pos, false);
                                             }

                                             ++broken;
                                          }
                                       }
                                    }
                                 }
                              }

                              serverLevel.m_8767_(ParticleTypes.f_123777_, player.m_20185_(), player.m_20186_() + 0.05D, player.m_20189_(), 12, 0.05D, 0.3D, 0.05D, 0.04D);
                              serverLevel.m_8767_(ParticleTypes.f_123777_, player.m_20185_(), player.m_20186_() + 0.05D, player.m_20189_(), 8, 0.08D, 0.5D, 0.08D, 0.02D);
                           }

                           // Wind effects are issued as commands each flow tick. runCommand only
                           // runs them for players.
                           runCommand(player, "/photon fx photon:windflash1 entity @s 0 0.3 0 0 0 0 3.0 3.0 3.0 0 true true look");
                           runCommand(player, "/photon fx photon:windflash1 entity @s 0 0.9 0 0 0 0 2.5 2.5 2.5 0 true true look");
                           runCommand(player, "/photon fx photon:windflash1 entity @s 0 1.5 0 0 0 0 2.0 2.0 2.0 0 true true look");
                           runCommand(player, "/cursedfate Addon SetCursedEnergyColour @s blue");
                        }

                        float dashYaw = data.m_128457_("dashYaw");
                        float targetYaw = data.m_128457_("dashTargetYaw");
                        // While the ability is held, the target yaw follows the player's look.
                        // After release it freezes at the last held facing, so the dash keeps its
                        // course.
                        if (holding) {
                           targetYaw = player.m_146908_();
                           data.m_128350_("dashTargetYaw", targetYaw);
                        }

                        float newYaw;
                        // At output 50 or below there is no steering: the dash uses the look yaw,
                        // and the client is told to stop holding the yaw.
                        if (output <= TURN_RESTRICT_START) {
                           newYaw = player.m_146908_();
                           data.m_128350_("dashYaw", newYaw);
                           if (player instanceof ServerPlayer) {
                              ServerPlayer serverPlayer = (ServerPlayer)player;
                              NaoyaAddon.PACKET_HANDLER.sendTo(new SyncDashYawPacket(serverPlayer.m_19879_(), Float.NaN, Float.NaN, Float.NaN), serverPlayer.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
                           }
                        } else {
                           float yawDiff;
                           // Wraps the gap into the range -180 to 180 so the turn goes the short
                           // way. For example, a target of 10 from 350 gives -340, which becomes
                           // 20.
                           for(yawDiff = targetYaw - dashYaw; yawDiff > 180.0F; yawDiff -= 360.0F) {
                           }

                           while(yawDiff < -180.0F) {
                              yawDiff += 360.0F;
                           }

                           // 0 at the start of the restricted range, 1 once turning is fully restricted
                           float restriction;
                           if (output >= TURN_RESTRICT_FULL) {
                              restriction = 1.0F;
                           } else {
                              // For example, output 70 gives (70 - 50) / 40 = 0.5.
                              restriction = (float)((output - TURN_RESTRICT_START) / (TURN_RESTRICT_FULL - TURN_RESTRICT_START));
                           }

                           float maxTurn = TURN_RATE_FREE + (TURN_RATE_LOCKED - TURN_RATE_FREE) * restriction;
                           float smoothing = TURN_SMOOTHING_FREE + (TURN_SMOOTHING_LOCKED - TURN_SMOOTHING_FREE) * restriction;
                           // Example: output 70 gives smoothing 0.85 - 0.55 * 0.5 = 0.575, so a
                           // 20-degree gap asks for 11.5 degrees, which is clamped to 4. Small
                           // gaps close by the smoothing fraction; large ones turn at 4 degrees
                           // per tick.
                           newYaw = dashYaw + Math.max(-maxTurn, Math.min(maxTurn, yawDiff * smoothing));

                           data.m_128350_("dashYaw", newYaw);
                           player.f_20883_ = newYaw;
                           player.f_20884_ = newYaw;
                           if (player instanceof ServerPlayer) {
                              ServerPlayer serverPlayer = (ServerPlayer)player;
                              // The client receives the steered yaw and the current speed, with
                              // pitch left as NaN.
                              NaoyaAddon.PACKET_HANDLER.sendTo(new SyncDashYawPacket(serverPlayer.m_19879_(), newYaw, Float.NaN, (float)currentSpeed), serverPlayer.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
                           }
                        }

                        double radians = Math.toRadians((double)newYaw);
                        double moveX = -Math.sin(radians) * moveSpeed;
                        double moveZ = Math.cos(radians) * moveSpeed;
                        double nextX = player.m_20185_() + moveX;
                        double posY = player.m_20186_();
                        double nextZ = player.m_20189_() + moveZ;
                        float stepHeight;
                        // Step height is 3 above output 50 and 2 otherwise. The modifier stores
                        // that value minus 0.6, so 2.4 or 1.4.
                        stepHeight = output > 50.0D ? 3.0F : 2.0F;
                        AttributeInstance stepAttribute = player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
                        if (stepAttribute != null) {
                           // A fixed UUID identifies the modifier, so this code can find and
                           // replace it and finishDash can remove it.
                           UUID uuid = UUID.fromString("d8a3e9b1-7c2a-4f5b-8d1e-2a9c4b6d8f0e");
                           AttributeModifier modifier = stepAttribute.m_22111_(uuid);
                           // The modifier is swapped only when it is missing or its amount
                           // differs, for example when output crosses 50 during a dash.
                           if (modifier == null || modifier.m_22218_() != stepHeight - 0.6F) {
                              stepAttribute.m_22120_(uuid);
                              stepAttribute.m_22118_(new AttributeModifier(uuid, "Dash step", stepHeight - 0.6F, AttributeModifier.Operation.ADDITION));
                           }
                        }

                        // A steady downward pull keeps the player on the ground while dashing,
                        // unless the water check below overrides it.
                        double motionY = -1.5D;
                        if (player.m_9236_() instanceof ServerLevel) {
                           ServerLevel serverLevel = (ServerLevel)player.m_9236_();
                           if (output >= 100.0D) {
                              // At high output the player runs across the water surface
                              BlockPos below = new BlockPos(Mth.m_14107_(player.m_20185_()), Mth.m_14107_(posY - 0.2D), Mth.m_14107_(player.m_20189_()));
                              BlockState belowState = serverLevel.m_8055_(below);
                              if (belowState.m_60819_().m_164512_(Fluids.f_76193_)) {
                                 double surfaceY = (double)Mth.m_14107_(posY - 0.2D) + 0.9D;
                                 if (posY < surfaceY) {
                                    motionY = surfaceY - posY;
                                 } else {
                                    motionY = 0.0D;
                                 }
                              }
                           }
                        }

                        // Sideways sway grows by 0.003 per point of output above 30, capped at
                        // 0.15 from output 80 on. While the ability is held, the remaining count
                        // is pinned at 12, so elapsed is 0 and the sway is zero; it only shows in
                        // the ticks after release.
                        double wobble = 0.0D;
                        if (output > 30.0D) {
                           int elapsed = DASH_DURATION_TICKS - ticksRemaining;
                           double wobbleAmount = (output - 30.0D) * 0.003D;
                           if (wobbleAmount > 0.15D) {
                              wobbleAmount = 0.15D;
                           }

                           wobble = Math.sin((double)elapsed * 1.2D) * wobbleAmount;
                        }

                        // The sway vector (cos, sin) is perpendicular to the forward vector, so it
                        // shifts the player sideways without changing forward speed.
                        double wobbleX = Math.cos(radians) * wobble;
                        double wobbleZ = Math.sin(radians) * wobble;
                        player.m_20256_(new Vec3(moveX + wobbleX, motionY, moveZ + wobbleZ));
                        player.f_19864_ = true;
                        // Fall distance is reset every tick, so the dash's downward pull builds up
                        // no fall damage.
                        player.f_19789_ = 0.0F;
                        // Contact hits apply to living entities touching the player's box grown by
                        // 0.5 sideways. Each target has a 30 game-tick hit cooldown stored in its
                        // own NBT, shared across every dashing player.
                        if (currentSpeed > 0.5D) {
                           double reach = 0.5D;
                           AABB contactBox = player.m_20191_().m_82377_(reach, 0.0D, reach);
                           List<LivingEntity> contacts = player.m_9236_().m_6443_(LivingEntity.class, contactBox, (other) -> {
                              return other != player && other.m_6084_();
                           });

                           for (LivingEntity target : contacts) {
                              long gameTime = player.m_9236_().m_46467_();
                              long lastHitTime = target.getPersistentData().m_128454_("lastProjDashHitTime");
                              if (gameTime - lastHitTime >= 30L) {
                                 Vec3 previousMotion = target.m_20184_();
                                 double dashOutput = data.m_128459_("dashOutput");
                                 float damage = 25.0F;
                                 damage = FramePunchProcedure.getArmorPiercingDamage(damage, player, target);
                                 // The timestamp is written only when the hurt call reports
                                 // success, so a hit that does no damage does not start the
                                 // cooldown.
                                 if (target.m_6469_(player.m_269291_().m_269075_(player), damage)) {
                                    target.getPersistentData().m_128356_("lastProjDashHitTime", gameTime);
                                 }

                                 // Undo the knockback from the hit
                                 target.m_20256_(previousMotion);
                                 target.f_19864_ = true;
                              }
                           }
                        }

                        // The speed effect's amplifier is output / 40 truncated and capped at 3,
                        // so output 90 gives 2. The effect lasts 25 ticks, and finishDash removes
                        // it when the dash ends.
                        int speedAmplifier = (int)Math.min(output / 40.0D, 3.0D);
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 25, speedAmplifier, true, false, false));
                        // The shake effect fires every fourth tick once speed reaches 1.4. That
                        // needs a max speed of at least 1.4, which means output of 54 or more.
                        if (currentSpeed >= 1.4D && ticksRemaining % 4 == 0) {
                           runCommand(player, "/effect give @s cursedfate:shake 1 1 true");
                        }

                        if (player.m_9236_().m_46467_() % 20L == 0L) {
                           runCommand(player, "/cursedfate Addon AddCursedEnergy @s -3.0");
                        }

                        // Distance moved, including the flow boost, accumulates, and a frame drops
                        // each time the total passes the spacing, with the remainder carried over.
                        // Spacing shrinks with speed: 2.9 at 0.6, 2.0 at 1.5, never below 0.8. At
                        // most one frame drops per tick.
                        double trailDistance = data.m_128459_("trailDistAccum") + moveSpeed;
                        double frameSpacing = Math.max(0.8D, 3.5D - currentSpeed);
                        if (trailDistance >= frameSpacing) {
                           int frameIndex = data.m_128451_("frameCounter") + 1;
                           data.m_128405_("frameCounter", frameIndex);
                           spawnSingleFrame(player.m_9236_(), player, player.m_20185_(), player.m_20186_(), player.m_20189_(), newYaw, 0.0F, true, frameIndex);
                           trailDistance -= frameSpacing;
                           if (output >= 70.0D) {
                              runCommand(player, "/photon fx photon:windflash1 entity @s 0 0.5 0 0 0 0 2.5 2.5 2.5 0 true true look");
                              runCommand(player, "/photon fx photon:windflash1 entity @s 0 1.0 0 0 0 0 2.0 2.0 2.0 0 true true look");
                           } else if (output >= 30.0D) {
                              runCommand(player, "/photon fx photon:windflash1 entity @s 0 0.5 0 0 0 0 1.6 1.6 1.6 0 true true look");
                           } else {
                              runCommand(player, "/photon fx photon:windflash1 entity @s 0 0.5 0 0 0 0 1.0 1.0 1.0 0 true true look");
                           }

                           if (!player.m_9236_().m_5776_()) {
                              try {
                                 // The sound plays only on even frame indices, so every second
                                 // frame. Its pitch rises from 1.2 toward 2.0 as speed approaches
                                 // the cap.
                                 if ((frameIndex & 1) == 0) {
                                    SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("naoyaaddon", "projection_dash"));
                                    if (sound != null) {
                                       player.m_9236_().m_5594_(null, player.m_20183_(), sound, SoundSource.PLAYERS, 0.2F, 1.2F + (float)(currentSpeed / maxSpeed * 0.8D));
                                    }
                                 }
                              } catch (Exception e) {
                              }
                           }
                        }

                        data.m_128347_("trailDistAccum", trailDistance);
                        // Decremented last. While the ability is held, the top-up near the start
                        // of the dash branch brings it back to 12 on the next tick.
                        data.m_128405_("dashTicksRemaining", ticksRemaining - 1);
                     }
                  }
               }
            }

         }
      }
   }

   /**
    * Ends a dash. It does nothing unless the dashing flag is set, so a second call has no effect.
    * For players it removes the step modifier and speed effect, clears the synced dashing
    * variable, and starts a 30 cooldown on ability 118 unless the player is inFrame. It also tells
    * clients to release the yaw and play heart-punch state 2. It then resets the dash keys for any
    * entity but leaves dashOutput, dashYaw and the heart-punch flags as they are.
    */
   public static void finishDash(Entity entity, CompoundTag data) {
      if (data.m_128471_("projectionDashing")) {
         if (entity instanceof Player) {
            Player player = (Player)entity;
            AttributeInstance stepAttribute = player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
            if (stepAttribute != null) {
               stepAttribute.m_22120_(UUID.fromString("d8a3e9b1-7c2a-4f5b-8d1e-2a9c4b6d8f0e"));
            }

            player.m_21195_(MobEffects.f_19596_);
            player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent((variables) -> {
               variables.ProjectionDashing = false;
               variables.syncPlayerVariables(player);
            });
            double output = data.m_128459_("dashOutput");
            if (!player.getPersistentData().m_128471_("inFrame")) {
               SetAbilityCooldownProcedure.setCooldownForAbility(player, 118.0D, 30.0D);
            }

            if (player instanceof ServerPlayer) {
               ServerPlayer serverPlayer = (ServerPlayer)player;
               NaoyaAddon.PACKET_HANDLER.sendTo(new SyncDashYawPacket(serverPlayer.m_19879_(), Float.NaN, Float.NaN, Float.NaN), serverPlayer.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
               NaoyaAddon.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> {
                  return serverPlayer;
               }), new PlayHeartPunchPacket(serverPlayer.m_19879_(), 2));
            }
         }

         data.m_128379_("projectionDashing", false);
         data.m_128405_("dashTicksRemaining", 0);
         data.m_128347_("trailDistAccum", 0.0D);
         data.m_128405_("frameCounter", 0);
         data.m_128347_("dashMaxSpeed", 0.0D);
      }
   }

   /**
    * Spawns one afterimage entity at the given position and rotation, tagged with its frame index
    * and the owner's entity id. Spawning happens only on a ServerLevel, and any exception is
    * swallowed so a failed spawn never interrupts the dash.
    */
   private static void spawnSingleFrame(LevelAccessor world, Entity owner, double x, double y, double z, float yaw, float pitch, boolean frozen, int frameIndex) {
      try {
         if (world instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel)world;
            ProjectionFrameEntity frame = new ProjectionFrameEntity(ModEntities.PROJECTION_FRAME.get(), serverLevel);
            frame.m_6034_(x, y, z);
            frame.setOwnerRot(yaw, pitch);
            frame.setFrozen(frozen);
            frame.setFrameIndex(frameIndex);
            frame.setOwnerId(owner.m_19879_());
            serverLevel.m_7967_(frame);
         }
      } catch (Exception e) {
      }

   }
}
