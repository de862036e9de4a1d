/*
 * Draws entities that FrameTracker marks as framed as flat, posed panels on the client. The Pre
 * handler runs at lowest priority. It pushes the pose stack, rotates and tilts about mid-height,
 * and squashes one axis to 0.001. When a frozen pose exists, it also swaps the entity's rotations
 * and tick count for the stored ones. The Post handler runs at highest priority, pops the stack
 * and puts the saved values back. Two per-thread maps keyed by entity id hold the push count and
 * the saved values, so Pre and Post stay paired even when one entity's render is nested inside
 * another.
 */
package com.evvania.naoyaaddon.events;

import com.evvania.naoyaaddon.client.FrameTracker;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RenderEvents {

    /**
     * Holds the real values saved before the frozen pose overwrites them, in this order: body yaw,
     * previous body yaw, head yaw, previous head yaw, pitch, previous pitch, yaw, previous yaw,
     * tick count.
     */
    private static final ThreadLocal<Map<Integer, float[]>> ORIG_ROTS = ThreadLocal.withInitial(HashMap::new);

    
    /**
     * Counts the unmatched pushes for each entity id. Post pops only while the count is above
     * zero, so entities that were never framed leave the stack alone.
     */
    private static final ThreadLocal<Map<Integer, Integer>> PUSH_DEPTH = ThreadLocal.withInitial(HashMap::new);

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderLivingPre(RenderLivingEvent.Pre<LivingEntity, ?> event) {
        LivingEntity entity = event.getEntity();

        if (FrameTracker.isFramed(entity.m_19879_())) {
            PoseStack poseStack = event.getPoseStack();
            float partialTicks = event.getPartialTick();

            FrameTracker.AnimPose frozen = FrameTracker.getFrozenPose(entity.m_19879_());

            float effectivePanelYaw = FrameTracker.getEffectivePanelYaw(entity.m_19879_(), entity.m_146908_());
            float effectiveXTilt = FrameTracker.getXTilt(entity.m_19879_());

            float effectiveTilt = FrameTracker.getTilt(entity.m_19879_());

            // Panels laid flat turn to face the nearest player
            if (effectiveXTilt == -90.0F) {
                // When the panel lies flat, its Z tilt is replaced by the direction to the nearest
                // player within 10 blocks. Positions are interpolated with the partial tick so the
                // panel turns smoothly between ticks.
                double interpX = Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_());
                double interpY = Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_());
                double interpZ = Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_());
                Player player = entity.m_9236_().m_45924_(interpX, interpY, interpZ, 10.0D, false);

                if (player != null) {
                    double pInterpX = Mth.m_14139_(partialTicks, player.f_19790_, player.m_20185_());
                    double pInterpZ = Mth.m_14139_(partialTicks, player.f_19792_, player.m_20189_());

                    double dx = pInterpX - interpX;
                    double dz = pInterpZ - interpZ;

                    // atan2(-dx, dz) gives yaw in the entity's convention: a player straight along
                    // +Z gives 0, and one straight along +X gives -90.
                    float yawToPlayer = (float)Math.toDegrees(Math.atan2(-dx, dz));
                    effectiveTilt = -yawToPlayer - entity.m_146908_();
                }
            }

            poseStack.m_85836_();

            
            PUSH_DEPTH.get().put(entity.m_19879_(), PUSH_DEPTH.get().getOrDefault(entity.m_19879_(), 0) + 1);

            // Rotates into the panel's own facing so the tilt and the scale act along the panel's
            // axes.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - effectivePanelYaw));

            if (effectiveTilt != 0.0F || effectiveXTilt != 0.0F) {
                // Tilts pivot on the entity's mid-height: the stack moves up half the bounding box
                // height, rotates, then moves back down.
                float heightOffset = entity.m_20206_() * 0.5f;
                poseStack.m_252880_(0.0F, heightOffset, 0.0F);
                if (effectiveXTilt != 0.0F) poseStack.m_252781_(Axis.f_252529_.m_252977_(effectiveXTilt));
                if (effectiveTilt != 0.0F) poseStack.m_252781_(Axis.f_252403_.m_252977_(effectiveTilt));
                poseStack.m_252880_(0.0F, -heightOffset, 0.0F);
            }

            // Flatten the entity into a thin panel
            poseStack.m_85841_(1.0F, 1.0F, 0.001F);
            // Undoing the facing rotation after the scale leaves the entity drawn in world
            // orientation, with its depth squashed along the panel's facing.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-(180.0F - effectivePanelYaw)));

            if (frozen != null) {
                // Saves only on the outermost push, so a nested render never records the frozen
                // values as originals.
                if (PUSH_DEPTH.get().get(entity.m_19879_()) == 1) {
                    ORIG_ROTS.get().put(entity.m_19879_(), new float[]{
                            entity.f_20883_, entity.f_20884_,
                            entity.f_20885_, entity.f_20886_,
                            entity.m_146909_(), entity.f_19860_,
                            entity.m_146908_(), entity.f_19859_,
                            (float) entity.f_19797_
                    });
                }
                entity.f_19797_ = (int) frozen.ageInTicks();
                entity.f_20883_   = frozen.bodyYaw();
                entity.f_20884_  = frozen.bodyYaw();
                entity.f_20885_   = frozen.netHeadYaw();
                entity.f_20886_  = frozen.netHeadYaw();
                entity.m_146926_(frozen.headPitch());
                entity.f_19860_      = frozen.headPitch();
                entity.m_146922_(frozen.yRot());
                entity.f_19859_      = frozen.yRot();

                // Set for the duration of this render; Post resets it to -1 once the outermost
                // render ends.
                FrameTracker.currentRenderingFramedEntityTick = frozen.ageInTicks();
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderLivingPost(RenderLivingEvent.Post<LivingEntity, ?> event) {
        LivingEntity entity = event.getEntity();

        Map<Integer, Integer> depths = PUSH_DEPTH.get();
        int current = depths.getOrDefault(entity.m_19879_(), 0);
        if (current > 0) {
            PoseStack poseStack = event.getPoseStack();
            // Pops the pose that Pre pushed for this entity.
            poseStack.m_85849_();

            // Only the outermost Post clears the count, resets the tick marker and restores the
            // saved values; inner ones just store the lower count.
            if (--current <= 0) {
                depths.remove(entity.m_19879_());
                FrameTracker.currentRenderingFramedEntityTick = -1.0f;

                float[] saved = ORIG_ROTS.get().remove(entity.m_19879_());
                if (saved != null) {
                    entity.f_20883_  = saved[0];
                    entity.f_20884_ = saved[1];
                    entity.f_20885_  = saved[2];
                    entity.f_20886_ = saved[3];
                    entity.m_146926_(saved[4]);
                    entity.f_19860_     = saved[5];
                    entity.m_146922_(saved[6]);
                    entity.f_19859_     = saved[7];
                    entity.f_19797_ = (int) saved[8];
                }
            } else {
                depths.put(entity.m_19879_(), current);
            }
        }
    }
}
