/*
 * Holds one client-side burst-dash path in static arrays of up to 24 frames, with a position, yaw
 * and pitch per frame and the entity id the path belongs to. setPath fills the arrays and marks
 * the path active when its frame count is positive. clear only deactivates it and zeroes the
 * count, leaving the old array values in place.
 */
package com.evvania.naoyaaddon.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class BurstDashPathTracker {
        public static int entityId = -1;
        /**
         * Stored as passed to setPath and may exceed 24; loops that read the arrays cap themselves
         * at 24.
         */
        public static int frames = 0;
        public static float[] posX = new float[24];
        public static float[] posY = new float[24];
        public static float[] posZ = new float[24];
        public static float[] yaw = new float[24];
        public static float[] pitch = new float[24];

        public static boolean active = false;

        /**
         * Each source array must hold at least min(frames, 24) entries, or copying throws
         * ArrayIndexOutOfBoundsException partway through.
         */
        public static void setPath(int entityId, int frames, float[] xs, float[] ys, float[] zs, float[] yaws, float[] pitches) {
            BurstDashPathTracker.entityId = entityId;
            BurstDashPathTracker.frames = frames;
            // A zero or negative count leaves the path inactive.
            active = frames > 0;
            for (int i = 0; i < BurstDashPathTracker.frames && i < 24; i++) {
                BurstDashPathTracker.posX[i] = xs[i];
                BurstDashPathTracker.posY[i] = ys[i];
                BurstDashPathTracker.posZ[i] = zs[i];
                BurstDashPathTracker.yaw[i] = yaws[i];
                BurstDashPathTracker.pitch[i] = pitches[i];

            }

        }


        public static void clear() {
            active = false;
            frames = 0;
        }

}
