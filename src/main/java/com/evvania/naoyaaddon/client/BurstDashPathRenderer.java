/*
 * After entities are drawn, redraws the local player's recorded burst-dash path as a row of
 * projection-frame entities, one per stored frame, up to 24. Positions and yaws come from the
 * static arrays in BurstDashPathTracker, which must be active and recorded for the local player's
 * entity id. A fixed pool of client-side entities is reused each frame and rebuilt only when a
 * slot is empty or tied to another level. Each entity is then posed and passed to the entity
 * render dispatcher at camera-relative coordinates with full brightness.
 */
package com.evvania.naoyaaddon.client;

import com.evvania.naoyaaddon.entity.ModEntities;
import com.evvania.naoyaaddon.entity.ProjectionFrameEntity;
import com.evvania.naoyaaddon.network.NaoyaAddonVariables;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class BurstDashPathRenderer {
    /**
     * Pool indexed by frame number; its size caps how many frames are drawn and matches the
     * tracker's array length.
     */
    private static final ProjectionFrameEntity[] dummyEntities = new ProjectionFrameEntity[24];
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires once per stage, so filtering to one stage keeps each frame from being
        // drawn several times per render.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // A path recorded for another entity id is not drawn here, even while the tracker is
        // active.
        if (!BurstDashPathTracker.active || BurstDashPathTracker.frames == 0 || BurstDashPathTracker.entityId != mc.f_91074_.m_19879_()) return;

        PoseStack poseStack = event.getPoseStack();
        Vec3 camPos = event.getCamera().m_90583_();

        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        float partialTick = event.getPartialTick();
        // Packed light with block and sky light both at maximum, so the frames look fully lit
        // regardless of their surroundings.
        int packedLight = 0xF000F0;

        for (int i = 0; i < BurstDashPathTracker.frames && i < 24; i++) {
            // An entity left over from a previous level is removed and replaced, so every pooled
            // entity belongs to the current client level.
            if (dummyEntities[i] == null || dummyEntities[i].m_9236_() != mc.f_91073_) {
                if (dummyEntities[i] != null) {
                    dummyEntities[i].m_146870_();
                }
                dummyEntities[i] = new ProjectionFrameEntity((EntityType<? extends ProjectionFrameEntity>) ModEntities.PROJECTION_FRAME.get(), mc.f_91073_);
            }
            ProjectionFrameEntity frame = dummyEntities[i];

                // Path-projection mode is the inverse of the Naobito style flag; the lookup falls
                // back to false, so a player without the capability gets path projection.
                boolean naobitoprojectionLogic = mc.f_91074_.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(capabilities -> capabilities.NaobitoProjectionStyle).orElse(false);
                boolean jaronaprojectionLogic = mc.f_91074_.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(capabilities -> capabilities.JaronaProjectionStyle).orElse(false);
                frame.isPathProjection = !naobitoprojectionLogic;
            frame.setOwnerId(mc.f_91074_.m_19879_());
            frame.setFrameIndex(i);

            float x = BurstDashPathTracker.posX[i], y = BurstDashPathTracker.posY[i], z = BurstDashPathTracker.posZ[i];
            float yaw = BurstDashPathTracker.yaw[i];
            // Pitch is fixed at zero, so the frames are drawn level whatever pitch the tracker
            // stored.
            float pitch = 0f;

            // **** Set all position and rotation fields ****
            frame.m_6034_(x, y, z);
            // Previous and old position fields are set equal to the current position, so
            // partial-tick interpolation leaves each frame exactly at its recorded spot.
            frame.f_19854_ = x;
            frame.f_19855_ = y;
            frame.f_19856_ = z;
            frame.f_19790_ = x;
            frame.f_19791_ = y;
            frame.f_19792_ = z;
            frame.m_146922_(yaw); // yRot
            frame.f_19859_ = yaw; // yRotO
            frame.m_146926_(pitch); // xRot
            frame.f_19860_ = pitch; // xRotO

            // **** Owner rotation for face direction ****
            frame.setOwnerRot(yaw, pitch);

            // Render with consistent yaw
            mc.m_91290_().m_114384_(
                    frame,
                    x - camPos.f_82479_, y - camPos.f_82480_, z - camPos.f_82481_,
                    yaw, // <-- entity yaw argument
                    partialTick,
                    poseStack,
                    buffer,
                    packedLight
            );
        }
    }
}
