/*
 * Overrides player body and head yaw on the client for dashes, a grab-throw spin and a crash
 * state, both on every client tick and just before each player is rendered. Dash yaws and spin
 * start data live in concurrent maps keyed by entity id and filled through the public setters. The
 * spin is timed with wall-clock milliseconds and removes its own entries once it has run out. The
 * crash branch saves the real pitch before rendering so the post-render handler can put it back,
 * which relies on pre and post events arriving in pairs for the same entity id.
 */
package com.evvania.naoyaaddon.client;

import com.evvania.naoyaaddon.network.NaoyaAddonVariables;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "naoyaaddon", value = Dist.CLIENT)
public class ClientBodyRotHandler {

    private static final Map<Integer, Float> dashYawMap = new ConcurrentHashMap<>();
    
    /**
     * Setting a yaw again for the same id replaces the old one; each entry stays until it is
     * cleared.
     */
    public static void setDashYaw(int entityId, float yaw) { dashYawMap.put(entityId, yaw); }
    public static void clearDashYaw(int entityId) { dashYawMap.remove(entityId); }
    public static boolean hasDashYawOverride(int entityId) { return dashYawMap.containsKey(entityId); }



    // After grab throw spin
    private static final Map<Integer, Float> grabThrowStartYawMap = new ConcurrentHashMap<>();
    /**
     * Wall-clock start time, so spin progress does not depend on tick rate and keeps advancing
     * while the game is paused.
     */
    private static final Map<Integer, Long> grabThrowStartMillisMap = new ConcurrentHashMap<>();
    private static final Map<Integer, Float> grabThrowSpeedMap = new ConcurrentHashMap<>();
    private static final int SPIN_START_TICK = 5;
    private static final int SPIN_END_TICK = 16;

    /**
     * Starting again for the same id overwrites all three values and restarts the clock.
     */
    public static void startGrabThrowSpin(int entityId, float initialYaw, float spinSpeed) {
        grabThrowStartYawMap.put(entityId, initialYaw);
        grabThrowStartMillisMap.put(entityId, System.currentTimeMillis());
        grabThrowSpeedMap.put(entityId, spinSpeed);
    }
    
    public static void stopGrabThrowSpin(int entityId) {
        grabThrowStartYawMap.remove(entityId);
        grabThrowStartMillisMap.remove(entityId);
        grabThrowSpeedMap.remove(entityId);
    }
    // Spin between 0.25s and 0.8s (scaled by speed); the spin is dropped after 1s
    private static Float getGrabThrowSpinYaw(Player player) {
        int id = player.m_19879_();
        Float initialYaw = grabThrowStartYawMap.get(id);
        Long startMillis = grabThrowStartMillisMap.get(id);
        // A missing speed defaults to 1; speed multiplies elapsed time, so speed 2 finishes the
        // spin in half the real time.
        Float speed = grabThrowSpeedMap.getOrDefault(id, 1.0f);

        if(initialYaw == null || startMillis == null) return null;

        long now = System.currentTimeMillis();
        // Example at speed 1: after 500 ms this is 0.5, so t = (0.5 - 0.25) / 0.55 ≈ 0.45 and the
        // yaw is the initial yaw plus about 164 degrees.
        double elapsedSeconds = (now - startMillis) / 1000.0 * speed;
        double spinStart = 0.25;
        double spinEnd = 0.8;
        // Past 1.0 scaled seconds the entries are removed here, so the spin ends even if
        // stopGrabThrowSpin is never called; from 0.8 to 1.0 the yaw holds at the initial yaw plus
        // 360.
        if(elapsedSeconds > spinEnd+0.2) {
            stopGrabThrowSpin(id);
            return null;
        }
        // Before 0.25 scaled seconds no override is returned and the player's normal rotation
        // shows.
        if(elapsedSeconds < spinStart) return null;

        // Smoothly progress from start to end
        double t = Math.min((elapsedSeconds - spinStart) / (spinEnd - spinStart), 1.0);
        return initialYaw + (float)(t * 360.0);
    }


    // --- MAIN TICK LOGIC (Tracker) ---
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) 
    {
       

        // Only the end phase is handled, and without a client level there are no entities to look
        // up.
        if (event.phase != TickEvent.Phase.END) return;
        if (Minecraft.m_91087_().f_91073_ == null) return;

        // Update grab throw spins
        for (Map.Entry<Integer, Float> entry : grabThrowStartYawMap.entrySet()) {
            int entityId = entry.getKey();
            // Ids whose entity is not loaded or is not a player are skipped, and their entries are
            // kept.
            Entity e = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
            if (e instanceof Player p) {
                Float spinYaw = getGrabThrowSpinYaw(p);
                if (spinYaw != null) {
                    // Previous-value fields are set as well, so interpolation between ticks does
                    // not blend back toward the old yaw.
                    p.f_20883_ = spinYaw;
                    p.f_20884_ = spinYaw;
                    p.f_20885_ = spinYaw;
                    p.f_20886_ = spinYaw;
                }
            }
        }
        // Update Dash Yaw
        for (Map.Entry<Integer, Float> entry : dashYawMap.entrySet()) {
            int entityId = entry.getKey();
            float forcedYaw = entry.getValue();
            Entity e = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
            if (e instanceof Player p) {
                // For dashes only the body yaw is forced; the head keeps its own rotation.
                p.f_20883_ = forcedYaw;
                p.f_20884_ = forcedYaw;
            }
        }

        

        // Self Prediction (Local Camera)
        Player localPlayer = Minecraft.m_91087_().f_91074_;
        if (localPlayer != null) {
             // A dash yaw override for the local player, applied in the loop above, takes
             // precedence over this.
             if (!dashYawMap.containsKey(localPlayer.m_19879_())) {
                 boolean isProjectionDashing = localPlayer.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(capabilities -> capabilities.ProjectionDashing).orElse(false);
                 if (isProjectionDashing) {
                     // While projection dashing without an override, the body is turned to follow
                     // the head.
                     localPlayer.f_20883_ = localPlayer.f_20885_;
                     localPlayer.f_20884_ = localPlayer.f_20886_;
                 }
             }
        }
    }
    /**
     * Only the render handlers touch this map, and each entry lives only from one player's
     * pre-render to its post-render.
     */
    private static final Map<Integer, Float> originalPitchMap = new HashMap<>();
    // --- RENDER LOGIC ---
    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) 
    {
        Player player = event.getEntity();
        int id = player.m_19879_();

        // grab throw spin!
        Float spinYaw = getGrabThrowSpinYaw(player);
        if (spinYaw != null) {
            player.f_20883_ = spinYaw;        // body
            player.f_20884_ = spinYaw;        // body prev
            player.f_20885_ = spinYaw;        // head
            player.f_20886_ = spinYaw;        // head prev
            // A spin takes priority over every other branch, including the crash pitch reset.
            return;
        }

        // Crashing: level the pitch (restored after render) and align head with body
        if (player.getPersistentData().m_128471_("naoya_isCrashing")) {
            // Stored before the pitch is zeroed so that onRenderPlayerPost can restore the current
            // pitch.
            originalPitchMap.put(id, player.m_146909_());
            player.m_146926_(0.0F);
            player.f_19860_ = 0.0F;
            Float dashYaw = dashYawMap.get(id);
            if (dashYaw != null) {
                player.f_20883_ = dashYaw;
                player.f_20884_ = dashYaw;
            }
            // The head is aligned with the body after any dash override, so during a crash it
            // faces the dash direction.
            player.f_20885_ = player.f_20883_;
            player.f_20886_ = player.f_20884_;
            return;
        }
        // Other body rot logic
        Float dashYaw = dashYawMap.get(id);
        if (dashYaw != null) {
            player.f_20883_ = dashYaw;
            player.f_20884_ = dashYaw;
            return;
        }
        // Lowest priority: without a spin, crash or dash override, a projection-dashing player's
        // body is turned to match the head.
        boolean isProjectionDashing = player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(capabilities -> capabilities.ProjectionDashing).orElse(false);
        if (isProjectionDashing) {
            player.f_20883_ = player.f_20885_;
            player.f_20884_ = player.f_20886_;
            return;
        }
    }
    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) 
    {
        Player player = event.getEntity();
        int id = player.m_19879_();
        // Removing the entry keeps the map from growing; players without a saved pitch are left
        // alone.
        Float oldPitch = originalPitchMap.remove(id);
        if (oldPitch != null) {
            player.m_146926_(oldPitch);
        }
    }
}
