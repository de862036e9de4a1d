/*
 * Leaves a trail of frozen frame entities behind a player who moves more than 1.5 blocks in a
 * single tick while casting Projection. At the end of each server tick the player's position, yaw
 * and pitch are stored in three maps keyed by UUID, and the next tick compares against them. A
 * large jump passes the old and new poses to spawnTrail, which places frames along the line
 * between them. Logout clears all three maps and a dimension change clears the position, so no
 * trail spans a dimension change.
 */
package com.evvania.naoyaaddon.events;

import com.evvania.naoyaaddon.entity.ModEntities;
import com.evvania.naoyaaddon.entity.ProjectionFrameEntity;
import com.evvania.naoyaaddon.network.NaoyaAddonVariables;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "naoyaaddon")
public class ProjectionTrailEventHandler {

    /**
     * Holds each player's state from the previous tick; all three entries must be present before a
     * move is judged.
     */
    private static final Map<UUID, Vec3> lastPositions = new HashMap<>();
    private static final Map<UUID, Float> lastYaws = new HashMap<>();
    private static final Map<UUID, Float> lastPitches = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase on the server, so the cast to ServerLevel further down holds.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;
        
        Player player = event.player;
        Vec3 currentPos = player.m_20182_();
        Vec3 lastPos = lastPositions.get(player.m_20148_());
        Float lastYaw = lastYaws.get(player.m_20148_());
        Float lastPitch = lastPitches.get(player.m_20148_());

        if (lastPos != null && lastYaw != null && lastPitch != null) {
            double distSq = lastPos.m_82557_(currentPos);
            // Comparing squared distances avoids a square root; 2.25 is 1.5 squared.
            if (distSq > (1.5D * 1.5D)) {
                player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .ifPresent(vars -> onProjectionMove(player, lastPos, currentPos, lastYaw, lastPitch, vars));
            }
        }

        // Stored after the check, so the next tick compares against this tick's pose.
        lastPositions.put(player.m_20148_(), currentPos);
        lastYaws.put(player.m_20148_(), player.m_146908_());
        lastPitches.put(player.m_20148_(), player.m_146909_());
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID uuid = event.getEntity().m_20148_();
        lastPositions.remove(uuid);
        lastYaws.remove(uuid);
        lastPitches.remove(uuid);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Removing only the position is enough, because the move check needs all three entries.
        lastPositions.remove(event.getEntity().m_20148_());
    }

    private static void onProjectionMove(Player player, Vec3 from, Vec3 to, Float fromYaw, Float fromPitch, NaoyaAddonVariables.PlayerVariables vars) {
        // Trails appear only while the ability value is 11.0 and the technique name contains
        // "Projection".
        boolean castingProjection = vars.CursedfateAbilityToCast == 11.0 && vars.CursedfateTechnique != null && vars.CursedfateTechnique.contains("Projection");

        if (!castingProjection) return;

        spawnTrail((ServerLevel) player.m_9236_(), from.f_82479_, from.f_82480_, from.f_82481_,
                   to.f_82479_, to.f_82480_, to.f_82481_,
                   fromYaw, player.m_146908_(), fromPitch, player.m_146909_(), player);
    }

    private static void spawnTrail(ServerLevel level, double ox, double oy, double oz, double tx, double ty, double tz, float fYaw, float tYaw, float oPitch, float tPitch, Player owner) {
        double dx = tx - ox;
        double dz = tz - oz;
        double dy = ty - oy;
        double dist = Math.sqrt(dx*dx + dy*dy + dz*dz);
        // Uses one frame per 1.5 blocks, at least 2 and at most 24. For 9 blocks frames is 6, and
        // the loop places 5 frames at 1/6 to 5/6 of the way. For 2 blocks it is 2, and one frame
        // sits at the midpoint. The start and end points never get a frame.
        int frames = Math.max(2, (int)(dist / 1.5D));
        frames = Math.min(frames, 24);

        for (int i = 1; i < frames; i++) {
            double p = (double) i / frames;
            double cx = ox + (tx - ox) * p;
            double cz = oz + (tz - oz) * p;

            // Drop the frame onto the block surface below the interpolated point
            double bestY = oy + (ty - oy) * p;
            // Casts a ray from 1.5 above to 10 below the point against block collision shapes,
            // ignoring fluids. On a block hit the frame's Y snaps to the hit point; otherwise it
            // keeps the interpolated height.
            HitResult hitResult = level.m_45547_(new ClipContext(new Vec3(cx, bestY + 1.5, cz), new Vec3(cx, bestY - 10.0, cz), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
            if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
                bestY = hitResult.m_82450_().f_82480_;
            }

            ProjectionFrameEntity frame = ModEntities.PROJECTION_FRAME.get().m_20615_(level);
            if (frame != null) {
                frame.m_6034_(cx, bestY, cz);
                
                float deltaYaw = tYaw - fYaw;
                // Wraps the yaw change into -180 to 180 so the frames turn the short way. From 170
                // to -170 the raw change is -340, which becomes 20, so the frames pass through 180
                // instead of sweeping back through 0.
                deltaYaw = deltaYaw % 360.0F;
                if (deltaYaw > 180.0F) deltaYaw -= 360.0F;
                if (deltaYaw < -180.0F) deltaYaw += 360.0F;
                
                float frameYaw = fYaw + (deltaYaw * (float)p);
                // Pitch is interpolated directly, without wrapping.
                float framePitch = oPitch + (tPitch - oPitch) * (float)p;
                
                frame.setOwnerRot(frameYaw, framePitch);
                
                frame.setFrozen(true);
                // The frame index cycles from 0 to 7 along the trail.
                frame.setFrameIndex(i % 8);
                frame.setOwnerId(owner.m_19879_());

                level.m_7967_(frame);
            }
        }
    }
}
