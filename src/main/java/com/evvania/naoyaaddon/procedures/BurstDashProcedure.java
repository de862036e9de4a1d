/*
 * Runs a two-phase dash kept in the player's persistent NBT. While mapping is active, tickMapping
 * records up to 24 waypoints, each 2 blocks past the previous one along the horizontal look
 * direction, and keeps sending a ground-snapped preview to the client. At 24 frames, or whenever
 * executeDash is called, the path is pinned to the player's position at that moment, costs are
 * charged and execution begins. tickExecution then moves the player one frame per call, spawning a
 * frame entity and damaging nearby entities at each step. It stops when the path ends, or when no
 * ground is found or a wall is hit, which stores a stun state instead; tickMapping does nothing
 * while execution is active.
 */
package com.evvania.naoyaaddon.procedures;

import com.evvania.naoyaaddon.NaoyaAddon;
import com.evvania.naoyaaddon.entity.ModEntities;
import com.evvania.naoyaaddon.entity.ProjectionFrameEntity;
import com.evvania.naoyaaddon.network.FrameSyncPacket;
import com.evvania.naoyaaddon.network.NaoyaAddonVariables;
import com.evvania.naoyaaddon.network.SyncBurstDashPathPacket;
import com.evvania.naoyaaddon.network.SyncDashYawPacket;

import java.text.DecimalFormat;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public class BurstDashProcedure {

    // NBT ключи (Данные игрока)
    private static final String MAPPING_ACTIVE = "burstDashMappingActive";
    /**
     * Count of recorded waypoints; frames are stored under suffixes 1 through this count, never 0.
     */
    private static final String MAPPED_FRAMES_COUNT = "burstDashMappedFrames";
    /**
     * Tick of the last recording, compared against the current tick to space frames 1 or 3 ticks
     * apart.
     */
    private static final String LAST_MAP_TICK = "burstDashLastMapTick";

    // Ключи для хранения относительных кадров
    private static final String KEY_RX = "bd_relX_";
    /**
     * Each prefix is followed by a frame number, e.g. bd_relZ_3. Offsets are relative to the
     * player's current position, so the path moves with the player until executeDash pins ORIGIN_X
     * and ORIGIN_Z.
     */
    private static final String KEY_RZ = "bd_relZ_";
    private static final String KEY_YAW = "bd_yaw_";
    private static final String KEY_PITCH = "bd_pitch_";

    // NBT ключи (Данные исполнения)
    private static final String EXECUTION_ACTIVE = "burstDashExecutionActive";
    /**
     * Next frame to apply, starting at 1; execution ends on the call where it exceeds
     * EXECUTION_TOTAL.
     */
    private static final String EXECUTION_INDEX = "burstDashExecutionIndex";
    private static final String EXECUTION_TOTAL = "burstDashTotalToExecute";
    /**
     * Player position captured in executeDash; every stored offset is added to these during
     * execution.
     */
    private static final String ORIGIN_X = "burstDashExecOriginX";
    private static final String ORIGIN_Z = "burstDashExecOriginZ";
    /**
     * Height of the previous executed step, used as the base for the next ground search and for
     * the falling rule.
     */
    private static final String CURRENT_Y = "burstDashExecCurrentY";
    /**
     * Consecutive steps held at the previous height instead of dropping, carried between ticks.
     */
    private static final String CURRENT_AIR_FRAMES = "burstDashExecAirFrames";

    /**
     * No fraction digits, so 250.0 is written as 250 in the energy command.
     */
    private static final DecimalFormat INT_FORMAT = new DecimalFormat("#");

    /**
     * The first call that finds mapping inactive tries to start it and returns. Later calls record
     * frames and resend the preview. The x, y and z parameters are not read.
     */
    public static void tickMapping(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null || world.m_5776_()) {
            return;
        }

        if (entity instanceof Player player) {
            CompoundTag data = player.getPersistentData();
            if (data.m_128471_(EXECUTION_ACTIVE)) return;

            long totalTime = world.m_6106_().m_6793_();

            // 1. ЗАПУСК
            if (!data.m_128471_(MAPPING_ACTIVE)) {
                if (SetAbilityCooldownProcedure.isOnCooldown(player, 118)) return;
                startMapping(player, data, totalTime);
                return;
            }

            // 2. МАППИНГ
            int currentFrames = data.m_128451_(MAPPED_FRAMES_COUNT);
            int maxFrames = 24;

            // С Supreme Instinct кадры записываются каждый тик, иначе раз в 3 тика
            int requiredCooldown = player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .map(vars -> vars.HasSupremeInstinct).orElse(false) ? 1 : 3;

            // Example: mapping starts at tick 100 with a 3-tick gap, so frames land at 103, 106
            // and so on, and the 24th lands at 172. With Supreme Instinct the 24th lands at 124.
            if (totalTime - data.m_128454_(LAST_MAP_TICK) >= requiredCooldown && currentFrames < maxFrames) {
                currentFrames = mapNextFrame(player, data, totalTime, currentFrames);
            }

            // Resent on every tick, even without a new frame, because the offsets are rebuilt from
            // the player's current position.
            if (world instanceof ServerLevel sl && player instanceof ServerPlayer sp) {
                syncPathPreview(sl, sp, data, currentFrames);
            }

            // Reaching 24 frames starts the dash in the same tick as the last recording.
            if (currentFrames >= maxFrames) {
                executeDash(world, player);
            }
        }
    }

    /**
     * Below 250 cursed energy it shows an action-bar message and leaves mapping off, so the next
     * tick tries again. Old frame keys stay in NBT, but resetting the count to 0 means only new
     * frames are read, and each new frame overwrites the old one with its number.
     */
    private static void startMapping(Player player, CompoundTag data, long totalTime) {
        if (getCursedEnergy(player) < 250) {
            BarrageProcedure.runCommand(player, "/title @s actionbar {\"text\":\"Not enough cursed energy!\",\"color\":\"red\"}");
            return;
        }
        data.m_128379_(MAPPING_ACTIVE, true);
        data.m_128405_(MAPPED_FRAMES_COUNT, 0);
        data.m_128356_(LAST_MAP_TICK, totalTime);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12490_.get(), SoundSource.PLAYERS, 1.0F, 2.0F);
    }

    /**
     * Appends one waypoint and returns the new count. The previous waypoint is rebuilt from the
     * current position plus its stored offset, so the chain always stays relative to the player.
     */
    private static int mapNextFrame(Player player, CompoundTag data, long totalTime, int currentFrames) {
        data.m_128356_(LAST_MAP_TICK, totalTime);

        double prevX = player.m_20185_();
        double prevZ = player.m_20189_();

        // Если это не самый первый кадр, используем предыдущие сохраненные
        if (currentFrames > 0) {
            prevX += data.m_128459_(KEY_RX + currentFrames);
            prevZ += data.m_128459_(KEY_RZ + currentFrames);
        }

        Vec3 look = player.m_20154_();
        // The horizontal length is floored at 1.0E-4, so looking straight up or down cannot divide
        // by zero. Example: look x=0.3, z=0.4 gives hLen 0.5 and a step of (1.2, 1.6), always 2
        // blocks whatever the pitch.
        double hLen = Math.max(Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_), 1.0E-4);

        double targetX = prevX + (look.f_82479_ / hLen) * 2.0;
        double targetZ = prevZ + (look.f_82481_ / hLen) * 2.0;

        double relX = targetX - player.m_20185_();
        double relZ = targetZ - player.m_20189_();

        // Incremented before writing, so the first frame is stored under suffix 1.
        currentFrames++;
        data.m_128347_(KEY_RX + currentFrames, relX);
        data.m_128347_(KEY_RZ + currentFrames, relZ);
        data.m_128350_(KEY_YAW + currentFrames, player.m_146908_());
        data.m_128350_(KEY_PITCH + currentFrames, player.m_146909_());
        data.m_128405_(MAPPED_FRAMES_COUNT, currentFrames);

        if (player instanceof ServerPlayer sp) {
            // Sound pitch rises 0.05 per frame, from 1.55 at frame 1 to 2.7 at frame 24.
            sp.m_6330_(SoundEvents.f_12215_.get(), SoundSource.PLAYERS, 0.5F, 1.5F + (currentFrames * 0.05F));
        }
        return currentFrames;
    }

    /**
     * Rebuilds absolute waypoints from the player's current position and snaps each one to ground
     * with the same rules execution uses. It then sends them to the owning player only. The path
     * is cut at the first waypoint with no ground, so the preview can be shorter than count.
     */
    private static void syncPathPreview(ServerLevel level, ServerPlayer sp, CompoundTag data, int count) {
        double lastY = sp.m_20186_();
        int consecutiveFallingFrames = 0;

        float[] xArr = new float[count], yArr = new float[count], zArr = new float[count], yawArr = new float[count], pitchArr = new float[count];

        for (int i = 1; i <= count; i++) {
            double tX = sp.m_20185_() + data.m_128459_(KEY_RX + i);
            double tZ = sp.m_20189_() + data.m_128459_(KEY_RZ + i);

            double foundY = findGround(level, tX, lastY + 1.0, tZ);

            if (foundY != -999.0) {
                // A drop of more than half a block is held at the previous height for two frames
                // and allowed on the third, which resets the counter. Example: ground goes from 64
                // to 60, so the next three frames read 64, 64, 60.
                if (foundY < lastY - 0.5) {
                    if (consecutiveFallingFrames < 2) {
                        foundY = lastY;
                        consecutiveFallingFrames++;
                    } else {
                        consecutiveFallingFrames = 0;
                    }
                } else {
                    consecutiveFallingFrames = 0;
                }

                lastY = foundY;
                xArr[i-1] = (float) tX;
                yArr[i-1] = (float) lastY;
                zArr[i-1] = (float) tZ;
                yawArr[i-1] = data.m_128457_(KEY_YAW + i);
                pitchArr[i-1] = data.m_128457_(KEY_PITCH + i);
            } else {
                // count is reassigned so the packet carries only frames that found ground.
                count = i - 1;
                xArr = truncateArray(xArr, count);
                yArr = truncateArray(yArr, count);
                zArr = truncateArray(zArr, count);
                yawArr = truncateArray(yawArr, count);
                pitchArr = truncateArray(pitchArr, count);
                break;
            }
        }

        // When no frame found ground, no packet is sent at all.
        if (count > 0) {
            NaoyaAddon.PACKET_HANDLER.sendTo(new SyncBurstDashPathPacket(sp.m_19879_(), count, xArr, yArr, zArr, yawArr, pitchArr),
                    sp.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
        }
    }

    /**
     * Ends mapping and starts execution. It needs only the mapping flag and a nonzero count, so it
     * can run with fewer than 24 frames.
     */
    public static void executeDash(LevelAccessor world, Entity entity) {
        if (entity == null || world.m_5776_()) return;

        if (entity instanceof Player player) {
            CompoundTag data = player.getPersistentData();
            if (!data.m_128471_(MAPPING_ACTIVE)) return;

            data.m_128379_(MAPPING_ACTIVE, false);
            // The preview is cleared before the count check, so even an empty mapping removes it.
            clearClientPathPreview(player); // Очищаем превью пути на клиенте

            int total = data.m_128451_(MAPPED_FRAMES_COUNT);
            if (total == 0) return;

            // Energy and cooldown are charged only when at least one frame exists.
            consumeEnergyAndCharges(player, data, total);

            data.m_128379_(EXECUTION_ACTIVE, true);
            data.m_128405_(EXECUTION_INDEX, 1);
            data.m_128405_(EXECUTION_TOTAL, total);
            // While mapping, offsets were relative to the player's position; pinning that position
            // here fixes the path in the world.
            data.m_128347_(ORIGIN_X, player.m_20185_());
            data.m_128347_(ORIGIN_Z, player.m_20189_());
            data.m_128347_(CURRENT_Y, player.m_20186_());
            data.m_128405_(CURRENT_AIR_FRAMES, 0);

            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 2.0F, 1.5F);
            BarrageProcedure.runCommand(player, "/photon fx photon:meleepunch entity @s 0 1 0 0 0 0 2.0 2.0 2.0 0 true true look");
        }
    }

    /**
     * Applies one frame per call and then advances the index. The call after the last frame only
     * ends execution, so N frames take N+1 calls.
     */
    public static void tickExecution(LevelAccessor world, Entity entity) {
        if (entity == null || world.m_5776_()) return;

        if (entity instanceof Player player) {
            CompoundTag data = player.getPersistentData();
            if (!data.m_128471_(EXECUTION_ACTIVE)) return;

            int index = data.m_128451_(EXECUTION_INDEX);
            int total = data.m_128451_(EXECUTION_TOTAL);

            if (index > total) {
                endExecution(player, data);
                return;
            }

            double tX = data.m_128459_(ORIGIN_X) + data.m_128459_(KEY_RX + index);
            double tZ = data.m_128459_(ORIGIN_Z) + data.m_128459_(KEY_RZ + index);
            float tYaw = data.m_128457_(KEY_YAW + index);
            float tPitch = data.m_128457_(KEY_PITCH + index);

            double lastY = data.m_128459_(CURRENT_Y);
            int consecutiveFallingFrames = data.m_128451_(CURRENT_AIR_FRAMES);

            double targetY = findGround(world, tX, lastY + 1.0, tZ);

            // --- ПРОВЕРКА НА КОЛЛИЗИЮ СТЕНЫ ---
            if (targetY == -999.0 || isWallBlocking(world, player, tX, targetY, tZ)) {
                // With no ground or a blocking wall, the player is not moved this step, and the
                // dash ends in the stun state.
                triggerWallStun(player, data);
                return;
            }

            // Same falling rule as the preview, but the counter is kept in NBT because each step
            // runs on a separate tick.
            if (targetY < lastY - 0.5) {
                if (consecutiveFallingFrames < 2) {
                    targetY = lastY;
                    consecutiveFallingFrames++;
                } else {
                    consecutiveFallingFrames = 0;
                }
            } else {
                consecutiveFallingFrames = 0;
            }

            data.m_128347_(CURRENT_Y, targetY);
            data.m_128405_(CURRENT_AIR_FRAMES, consecutiveFallingFrames);

            player.m_6021_(tX, targetY, tZ);
            player.f_19789_ = 0f;
            if (index <= total) updatePlayerRotation(player, tYaw, tPitch, index);

            // The frame entity gets this step's yaw and pitch 0.
            spawnSingleFrame(world, player, tX, targetY, tZ, tYaw, 0, true, index);
            applyDashDamage(world, player, data, tX, targetY, tZ);

            data.m_128405_(EXECUTION_INDEX, index + 1);
        }
    }

    /**
     * Clears execution and sends NaN yaw, pitch and duration, the same values the stun path sends.
     * A queued combo flag is swapped for the combo flag before the kick runs.
     */
    private static void endExecution(Player player, CompoundTag data) {
        data.m_128379_(EXECUTION_ACTIVE, false);
        if (player instanceof ServerPlayer sp) syncDashYaw(sp, Float.NaN, Float.NaN, Float.NaN);

        if (data.m_128471_("starBlitzComboQueued")) {
            data.m_128379_("starBlitzComboQueued", false);
            data.m_128379_("starBlitzComboFlag", true);
            ProjectionKickProcedure.execute(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
        }
    }

    /**
     * Casts a ray 1.4 above the feet toward the same height over the target. It counts as blocked
     * only if a block is hit at or above the higher of the current and target heights. Example:
     * current and target at 64, a hit at block Y 64 blocks the dash, and a hit at Y 63 does not.
     */
    private static boolean isWallBlocking(LevelAccessor world, Player player, double x, double y, double z) {
        Vec3 start = new Vec3(player.m_20185_(), player.m_20186_() + 1.4, player.m_20189_());
        Vec3 end = new Vec3(x, y + 1.4, z);
        ClipContext context = new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        BlockHitResult result = world.m_45547_(context);
        return result.m_6662_() == HitResult.Type.BLOCK && result.m_82425_().m_123342_() >= Math.max(player.m_20186_(), y);
    }

    /**
     * Stops execution and writes a 20-tick frame state with the player's rotations and own id. It
     * then sends it to trackers and the player, together with the NaN rotation reset.
     */
    private static void triggerWallStun(Player player, CompoundTag data) {
        data.m_128379_(EXECUTION_ACTIVE, false);
        data.m_128379_("inFrame", true);
        data.m_128405_("frameTicks", 20);
        data.m_128350_("frameYRot", player.m_146908_());
        data.m_128350_("frameXRot", player.m_146909_());
        data.m_128350_("frameHeadYRot", player.m_6080_());
        data.m_128350_("frameBodyYRot", player.f_20883_);
        data.m_128405_("frameOwnerId", player.m_19879_());

        if (player instanceof ServerPlayer sp) {
            NaoyaAddon.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
                    new FrameSyncPacket(sp.m_19879_(), true, player.m_146908_(), player.m_19879_()));
            syncDashYaw(sp, Float.NaN, Float.NaN, Float.NaN);
            sp.m_9236_().m_5594_(null, sp.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.0F, 1.2F);
        }
    }

    /**
     * Targets every other living entity in a box reaching 2.5 blocks out, 1 below and 3 above the
     * step, for armor-piercing damage from a base of 8. Entities already marked inFrame are
     * skipped. With flow, each target also gets frame applied. Because this runs every step, an
     * entity that stays in range is considered again on each frame.
     */
    private static void applyDashDamage(LevelAccessor world, Player player, CompoundTag data, double x, double y, double z) {
        boolean hasFlow = DodgeProcedure.hasFlow(player);
        AABB box = new AABB(x - 2.5, y - 1.0, z - 2.5, x + 2.5, y + 3.0, z + 2.5);
        List<LivingEntity> entities = world.m_6443_(LivingEntity.class, box, e -> e != player && e.m_6084_());
        float baseDmg = 8.0f;
        for (LivingEntity victim : entities) {
            if (victim.getPersistentData().m_128471_("inFrame")) continue;
            float finalDmg = FramePunchProcedure.getArmorPiercingDamage(baseDmg, player, victim);
            victim.m_6469_(player.m_269291_().m_269333_(player), finalDmg);
            if (hasFlow) FramePunchProcedure.applyFrame(player, victim);
        }
    }

    private static void updatePlayerRotation(Player player, float yaw, float pitch, int index) {
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        player.f_20885_ = yaw;
        player.f_20883_ = yaw;
        // The dash sound plays only on odd frames, so roughly every other step.
        if (index % 2 == 1) {
            try {
                SoundEvent dashSound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("naoyaaddon", "projection_dash"));
                if (dashSound != null) player.m_9236_().m_5594_(null, player.m_20183_(), dashSound, SoundSource.PLAYERS, 0.3F, 1.5F + (float)(Math.random() * 0.2));
            } catch (Exception ignored) {}
        }
        // Each step sends its rotation with a duration of 2.0.
        if (player instanceof ServerPlayer sp) syncDashYaw(sp, yaw, pitch, 2.0F);
    }

    /**
     * A packet with count 0 and empty arrays replaces the preview.
     */
    private static void clearClientPathPreview(Player player) {
        if (player instanceof ServerPlayer sp) {
            NaoyaAddon.PACKET_HANDLER.sendTo(new SyncBurstDashPathPacket(player.m_19879_(), 0, new float[0], new float[0], new float[0], new float[0], new float[0]),
                    sp.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
        }
    }

    /**
     * Deducts the same 250 energy checked at start through a command, and sets a cooldown of 10 on
     * ability 118.
     */
    private static void consumeEnergyAndCharges(Player player, CompoundTag data, int total) {
        BarrageProcedure.runCommand(player, "/cursedfate Addon AddCursedEnergy @s -" + INT_FORMAT.format(250.0));
        SetAbilityCooldownProcedure.setCooldownForAbility(player, 118, 10);
    }

    /**
     * One copy goes straight to the player, and another to everyone tracking them. TRACKING_ENTITY
     * leaves out the player, so no one receives it twice.
     */
    private static void syncDashYaw(ServerPlayer sp, float yaw, float pitch, float duration) {
        NaoyaAddon.PACKET_HANDLER.sendTo(new SyncDashYawPacket(sp.m_19879_(), yaw, pitch, duration),
                sp.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
        NaoyaAddon.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY.with(() -> sp),
                new SyncDashYawPacket(sp.m_19879_(), yaw, pitch, duration));
    }

    /**
     * Reads energy by running a command and parsing its printed result.
     */
    private static double getCursedEnergy(Player player) {
        return BarrageProcedure.parseDouble(BarrageProcedure.getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s CursedEnegry"));
    }

    /**
     * Keeps the first newLen values; newLen must not exceed the array length.
     */
    private static float[] truncateArray(float[] array, int newLen) {
        float[] newArr = new float[newLen];
        System.arraycopy(array, 0, newArr, 0, newLen);
        return newArr;
    }

    /**
     * Scans 13 positions from startY+2 down to startY-10. It returns one above the first position
     * with a non-empty collision shape whose two blocks above are both empty. Example: startY 65,
     * solid at 63 and clear at 64 and 65, so it returns 64. Failing that, if the start block and
     * the one above are empty, it returns startY-10; otherwise -999 marks no path.
     */
    private static double findGround(LevelAccessor world, double x, double startY, double z) {
        for (int i = 2; i >= -10; i--) {
            BlockPos pos = BlockPos.m_274561_(x, startY + i, z);
            if (!world.m_8055_(pos).m_60812_(world, pos).m_83281_()) {
                if (world.m_8055_(pos.m_6630_(1)).m_60812_(world, pos.m_6630_(1)).m_83281_() &&
                        world.m_8055_(pos.m_6630_(2)).m_60812_(world, pos.m_6630_(2)).m_83281_()) return pos.m_123342_() + 1.0;
            }
        }
        BlockPos startPos = BlockPos.m_274561_(x, startY, z);
        if (world.m_8055_(startPos).m_60812_(world, startPos).m_83281_() &&
                world.m_8055_(startPos.m_7494_()).m_60812_(world, startPos.m_7494_()).m_83281_()) return startY - 10.0;
        return -999.0;
    }

    /**
     * Spawns only on server levels; any exception is swallowed, so a failed spawn does not
     * interrupt the dash step.
     */
    private static void spawnSingleFrame(LevelAccessor world, Entity entity, double x, double y, double z, float yRot, float xRot, boolean frozen, int frameIndex) {
        try {
            if (world instanceof ServerLevel serverLevel) {
                ProjectionFrameEntity frame = new ProjectionFrameEntity(ModEntities.PROJECTION_FRAME.get(), serverLevel);
                frame.m_6034_(x, y, z);
                frame.setOwnerRot(yRot, 0.0f);
                frame.setFrozen(frozen);
                frame.setFrameIndex(frameIndex);
                frame.setOwnerId(entity.m_19879_());
                serverLevel.m_7967_(frame);
            }
        } catch (Exception ignored) {}
    }
}
