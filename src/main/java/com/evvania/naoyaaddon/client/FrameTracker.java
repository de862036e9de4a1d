/*
 * Keeps per-entity state, keyed by integer entity id, for entities marked as framed: whether each
 * id is framed, a captured AnimPose, two tilt angles and an optional panel-yaw override.
 * Everything lives in static concurrent collections, so the state is shared across the whole
 * client and can be read or written from any thread without outside locking. Unframing an id, or
 * calling clear, drops every kind of data kept for it. The pose, tilt and override setters store
 * values whether or not the id is framed.
 */
package com.evvania.naoyaaddon.client;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)

public class FrameTracker {
    /**
     * Immutable snapshot stored by capturePose; within this class only panelYaw is ever read,
     * through getEffectivePanelYaw.
     */
    public record AnimPose(float limbSwing, float limbSwingAmount, float ageInTicks, float frozenPartialTick, float netHeadYaw, float headPitch, float bodyYaw, float panelYaw, double posX, double posY, double posZ, float yRot) {}

    /**
     * A concurrent key set, so callers of getFramedEntityIds can iterate it while other code adds
     * or removes ids.
     */
    private static final Set<Integer> framedEntities = ConcurrentHashMap.newKeySet();
    public static float currentRenderingFramedEntityTick = -1;
    public static boolean isCapturing = false;

    private static final Map<Integer, AnimPose> frozenPoses = new ConcurrentHashMap<>();
    private static final Map<Integer, Float> tiltAngles = new ConcurrentHashMap<>();
    private static final Map<Integer, Float> xTiltAngles = new ConcurrentHashMap<>();

    // Takes priority over the frozen pose's panelYaw in getEffectivePanelYaw.
    private static final Map<Integer, Float> panelYawOverrides = new ConcurrentHashMap<>();

    /**
     * Adding only records membership; the pose, tilts and override must be set separately.
     * Removing also discards all of them, so re-framing the id later starts from defaults: tilts
     * read 0 and panel yaw falls back to the caller's default.
     */
    public static void setFramed(int id, boolean val) {
        if (val) framedEntities.add(id);
        else { 
            framedEntities.remove(id); 
            frozenPoses.remove(id); 
            tiltAngles.remove(id); 
            xTiltAngles.remove(id);
            panelYawOverrides.remove(id);
        }
    }

    public static void capturePose(int id, AnimPose pose) {
        frozenPoses.put(id, pose);
    }

    public static AnimPose getFrozenPose(int id) {
        return frozenPoses.get(id);
    }

    public static boolean isFramed(int id) {
        return framedEntities.contains(id);
    }

    /**
     * Returns the live backing set, not a copy, so callers see later changes. Removing an id
     * through it skips the cleanup of the other maps that setFramed does.
     */
    public static Set<Integer> getFramedEntityIds() {
        return framedEntities;
    }

    public static void clear() {
        framedEntities.clear();
        frozenPoses.clear();
        tiltAngles.clear();
        xTiltAngles.clear();
        panelYawOverrides.clear();
    }

    public static void setTilt(int id, float angle) {
        tiltAngles.put(id, angle);
    }

    /**
     * Ids without a stored tilt read as 0 rather than null, so callers can apply the tilt
     * unconditionally.
     */
    public static float getTilt(int id) {
        return tiltAngles.getOrDefault(id, 0f);
    }

    public static void setXTilt(int id, float angle) {
        xTiltAngles.put(id, angle);
    }

    public static float getXTilt(int id) {
        return xTiltAngles.getOrDefault(id, 0f);
    }

    public static void setPanelYawOverride(int id, float yaw) {
        panelYawOverrides.put(id, yaw);
    }

    public static void clearPanelYawOverride(int id) {
        panelYawOverrides.remove(id);
    }

    /**
     * Returns the effective panelYaw for this entity:
     * - If a panel-yaw override is active, use it.
     * - Otherwise fall back to the captured frozen pose's panelYaw.
     * - Otherwise return the passed default.
     */
    public static float getEffectivePanelYaw(int id, float defaultPanelYaw) {
        // For example, with an override of 90 and a captured panelYaw of 30 the result is 90;
        // after clearPanelYawOverride it is 30; with neither it is defaultPanelYaw.
        Float override = panelYawOverrides.get(id);
        if (override != null) return override;
        AnimPose pose = frozenPoses.get(id);
        if (pose != null) return pose.panelYaw();
        return defaultPanelYaw;
    }
}
