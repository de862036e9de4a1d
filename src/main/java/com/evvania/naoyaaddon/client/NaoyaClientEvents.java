/*
 * Drives the addon's client-side dash, barrage, beatdown and crash animations and input blocking
 * from Forge events. At the end of each client tick it first runs queued delayed tasks. It then
 * compares every player's current capability and persistent-data flags with the values saved on
 * the previous tick, and on each change it starts, retunes or stops an animation in
 * PlayerAnimations. The new values are saved as the next tick's previous values. Movement input is
 * emptied while a counter cutscene is playing or the player is dashing. While dashing, the
 * rendered body yaw is pointed along the velocity.
 */
package com.evvania.naoyaaddon.client;

import com.evvania.naoyaaddon.NaoyaAddon;
import com.evvania.naoyaaddon.animation.PlayerAnimations;
import com.evvania.naoyaaddon.entity.CounterCutsceneEntity;
import com.evvania.naoyaaddon.network.NaoyaAddonVariables;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "naoyaaddon", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NaoyaClientEvents {

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // The client tick event fires once for START and once for END, so without this check every
        // countdown and state change would run twice per tick.
        if (event.phase != TickEvent.Phase.END) return;

        // --- 1. DELAYED TASK WORKER ---
        List<AbstractMap.SimpleEntry<Runnable, Integer>> toRemove = new ArrayList<>();
        // Each entry pairs a task with its remaining ticks, and the count is decremented before it
        // is tested. A task queued with 1 therefore runs on the next END tick, and one queued with
        // 0 or less also runs then.
        NaoyaAddon.clientWorkQueue.forEach(task -> {
            task.setValue(task.getValue() - 1); // Decrement ticks
            if (task.getValue() <= 0) {
                toRemove.add(task);
            }
        });
        // Run tasks whose delay has expired
        toRemove.forEach(task -> task.getKey().run());
        NaoyaAddon.clientWorkQueue.removeAll(toRemove);

        // An exception is printed and ignored, but it ends processing of the remaining players for
        // this tick. The delayed-task pass above is outside this guard.
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return;
            // Heart Punch: the attack key's state while the local player is dashing
            if (mc.f_91074_ != null && mc.f_91074_.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(vars -> vars.ProjectionDashing).orElse(false))
                NaoyaAddon.PACKET_HANDLER.sendToServer(new com.evvania.naoyaaddon.network.HeartPunchInputPacket(mc.f_91066_.f_92096_.m_90857_()));
            // Animation state for each player
            for (Player player : mc.f_91073_.m_6907_()) {
                // Only client-player instances are animated. Each flag below is read from the
                // capability separately, and a missing capability counts as false.
                if (player instanceof AbstractClientPlayer clientPlayer) {
                    boolean isDashing = clientPlayer.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(vars -> vars.ProjectionDashing).orElse(false);
                    boolean isBarraging = clientPlayer.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(vars -> vars.ChosoBarraging).orElse(false);
                    boolean isBeatdown = clientPlayer.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(vars -> vars.IsArrogantBeatdown).orElse(false);

                    // Previous-tick flags are written at the end of this loop. Absent keys read as
                    // false, so a player who is already dashing when first seen is treated as just
                    // starting.
                    boolean wasDashing = clientPlayer.getPersistentData().m_128471_("naoya_wasDashing");
                    boolean wasBarraging = clientPlayer.getPersistentData().m_128471_("naoya_wasBarraging");

                    // 1. DASH STATE CHANGE
                    if (isDashing && !wasDashing) {
                        // The yaw is saved only for the local player, and only once per dash,
                        // because this branch runs only when dashing has just begun.
                        if (player == mc.f_91074_) {
                            player.getPersistentData().m_128350_("naoya_lockedYaw", player.m_146908_());
                        }
                        
                        // A speed below 0.1, including a missing key that reads as 0, is replaced
                        // by 0.6. For example, a stored speed of 1.5 plays at 1.5 / 2.5 = 0.6x.
                        float speed = (float) clientPlayer.getPersistentData().m_128459_("dashCurrentSpeed");
                        if (speed < 0.1f) speed = 0.6f; // Fallback
                        
                        // Scale dash speed down by 2.5 for the animation playback speed
                        // Slow (0.6) -> 0.24x
                        float normalizedSpeed = speed / 2.5f; 

                        PlayerAnimations.startDashAnimation(clientPlayer, normalizedSpeed);
                    }
                    else if (isDashing) {
                        // CONTINUOUS SPEED UPDATE
                        float speed = (float) clientPlayer.getPersistentData().m_128459_("dashCurrentSpeed");
                        if (speed < 0.1f) speed = 0.6f; // Fallback
                        
                        float normalizedSpeed = speed / 2.5f;
                        // Retuned every tick of the dash, so playback follows the stored speed as
                        // it changes. Dashing takes precedence over both barrage branches below.
                        PlayerAnimations.updateDashAnimationSpeed(clientPlayer, normalizedSpeed);
                    }
                    // 2. BARRAGE (attack) STATE CHANGE
                    else if (isBarraging && !wasBarraging) {
                        // Beatdown is checked only when barraging has just begun. It chooses
                        // between two start animations and is not saved across ticks.
                        if (isBeatdown) PlayerAnimations.startBeatdownAnimation(clientPlayer);
                        else PlayerAnimations.startBarrageAnimation(clientPlayer);
                    }
                    // 3. END STATE
                    else if (!isDashing && !isBarraging && (wasDashing || wasBarraging)) {
                        // Do not stop if we are in the middle of a crash!
                        boolean isCrashing = clientPlayer.getPersistentData().m_128471_("projectionCrashing");
                        // While the crash flag is set, stopping is left to the crash logic below,
                        // which stops the animation once that flag clears.
                        if (!isCrashing) PlayerAnimations.stopAnimation(clientPlayer);
                    }

                    // 4. CRASH STATE CHANGE
                    boolean crashingNow = clientPlayer.getPersistentData().m_128471_("projectionCrashing");
                    // Crash changes are tracked with their own saved flag and are checked after
                    // the dash and barrage branches, so on the tick a crash begins its animation,
                    // started at speed 1.0, is the last one set.
                    boolean crashingPrev = clientPlayer.getPersistentData().m_128471_("naoya_wasCrashing");
                    if (crashingNow && !crashingPrev) {
                        PlayerAnimations.startHighSpeedCrashAnimation(clientPlayer, 1.0f);
                    } else if (!crashingNow && crashingPrev) {
                        PlayerAnimations.stopAnimation(clientPlayer);
                    }
                    clientPlayer.getPersistentData().m_128379_("naoya_wasCrashing", crashingNow);

                    // 5. KICK state tick-down
                    int kickTicks = clientPlayer.getPersistentData().m_128451_("naoya_kickTicks");
                    // Counts down once per tick and stops at 0, never going negative; for example,
                    // 3 reaches 0 after three ticks.
                    if (kickTicks > 0) {
                        clientPlayer.getPersistentData().m_128405_("naoya_kickTicks", kickTicks - 1);
                    }

                    // These are saved last so the next tick compares against this tick's values.
                    // Writing them before the branches above would hide every change.
                    clientPlayer.getPersistentData().m_128379_("naoya_wasDashing", isDashing);
                    clientPlayer.getPersistentData().m_128379_("naoya_wasBarraging", isBarraging);
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }



    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Player player = event.getEntity();
        if (player == null) return;

        if (player.m_9236_().m_5776_()) {
            // Block all movement input while a counter cutscene is still playing
            boolean isCutsceneActive = false;
            ClientLevel clientLevel = Minecraft.m_91087_().f_91073_;
            if (clientLevel != null) {
                for (Entity e : clientLevel.m_104735_()) {
                    // Any one matching entity is enough, and the scan stops there. For example,
                    // animTick 40 scales to 2.0, which counts as active while trackLength is above
                    // 2.0.
                    if (e instanceof CounterCutsceneEntity cce && cce.getAnimTick() * 0.05f < CameraTrackManager.trackLength) {
                        isCutsceneActive = true; break;
                    }
                }
            }
            
            if (isCutsceneActive) {
                // Both axis values and all flags are cleared. Returning here skips the dash check,
                // since the input is already empty.
                event.getInput().f_108567_ = 0;
                event.getInput().f_108566_ = 0;
                event.getInput().f_108568_ = false;
                event.getInput().f_108569_ = false;
                event.getInput().f_108570_ = false;
                event.getInput().f_108571_ = false;
                event.getInput().f_108572_ = false;
                event.getInput().f_108573_ = false;
                return;
            }
        }

        // The dash check runs whether or not the level check above passed.
        boolean isDashing = player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(vars -> vars.ProjectionDashing).orElse(false);
        if (isDashing) {
            event.getInput().f_108567_ = 0;
            event.getInput().f_108566_ = 0;
            event.getInput().f_108568_ = false;
            event.getInput().f_108569_ = false;
            event.getInput().f_108570_ = false;
            event.getInput().f_108571_ = false;
            event.getInput().f_108572_ = false;
        }
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        // While dashing, turn the body toward the movement direction;
        // the head keeps following the mouse.
        
        Player player = event.getEntity();
        if (player == null) return;

        boolean isDashing = player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(vars -> vars.ProjectionDashing).orElse(false);
        if (isDashing) {
            Vec3 motion = player.m_20184_();
            // Tiny velocities are skipped so the body does not turn toward a near-zero motion
            // direction. For example, velocity x=-1, z=0 gives atan2(1, 0) = 90 degrees, and x=0,
            // z=1 gives 0.
            if (motion.m_82556_() > 0.001) {
                 // atan2(-x, z) for Minecraft Yaw (0 = South, 90 = West)
                 float yaw = (float) Math.toDegrees(Math.atan2(-motion.f_82479_, motion.f_82481_));
                 
                 // Only the body rotation is changed; the head rotation stays untouched.
                 player.f_20883_ = yaw;
                 player.f_20884_ = yaw; // Set both so the body snaps instead of interpolating
            }
        }
    }
}
