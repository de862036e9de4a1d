/*
 * Carries a recorded dash path for one entity: an id, a frame count and five parallel per-frame
 * float arrays (x, y, z, yaw, pitch). encode writes them, and the buffer constructor reads them
 * back in the same order. handle passes the arrays to BurstDashPathTracker through the context's
 * work queue.
 */
package com.evvania.naoyaaddon.network;

import com.evvania.naoyaaddon.client.BurstDashPathTracker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncBurstDashPathPacket {

    public final int entityId;
    public final int frames;
    public final float[] x, y, z, yaw, pitch;

    /**
     * The arrays are stored as given. encode reads indices 0 to frames-1 of each array, so every
     * array needs at least frames entries.
     */
    public SyncBurstDashPathPacket(int entityId, int frames,
                                   float[] x, float[] y, float[] z,
                                   float[] yaw, float[] pitch) {
        this.entityId = entityId;
        this.frames = frames;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /**
     * The frame count read here becomes each array's length, so a negative count fails allocation.
     * The floats arrive interleaved, one frame at a time.
     */
    public SyncBurstDashPathPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.frames   = buf.readInt();
        this.x        = new float[frames];
        this.y        = new float[frames];
        this.z        = new float[frames];
        this.yaw      = new float[frames];
        this.pitch    = new float[frames];
        for (int i = 0; i < frames; i++) {
            x[i]     = buf.readFloat();
            y[i]     = buf.readFloat();
            z[i]     = buf.readFloat();
            yaw[i]   = buf.readFloat();
            pitch[i] = buf.readFloat();
        }
    }

    /**
     * The layout is two ints and then five floats per frame; for example, 3 frames take 8 + 3*20 =
     * 68 bytes.
     */
    public static void encode(SyncBurstDashPathPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeInt(msg.frames);
        for (int i = 0; i < msg.frames; i++) {
            buf.writeFloat(msg.x[i]);
            buf.writeFloat(msg.y[i]);
            buf.writeFloat(msg.z[i]);
            buf.writeFloat(msg.yaw[i]);
            buf.writeFloat(msg.pitch[i]);
        }
    }

    public static void handle(SyncBurstDashPathPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                BurstDashPathTracker.setPath(msg.entityId, msg.frames,
                        msg.x, msg.y, msg.z, msg.yaw, msg.pitch));
        ctx.get().setPacketHandled(true);
    }
}
