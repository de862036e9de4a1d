/*
 * Sends two tilt angles for one entity to the client, where FrameTracker stores them under the
 * entity id. On the wire the int id comes first, then the z tilt, then the x tilt, and buffer and
 * the buffer constructor must keep that order.
 */
package com.evvania.naoyaaddon.network;

import com.evvania.naoyaaddon.client.FrameTracker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class FrameTiltPacket {
    private final int entityId;
    private final float zTilt;
    private final float xTilt;

    public FrameTiltPacket(int entityId, float zTilt, float xTilt) {
        this.entityId = entityId;
        this.zTilt = zTilt;
        this.xTilt = xTilt;
    }

    public FrameTiltPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.zTilt = buf.readFloat();
        this.xTilt = buf.readFloat();
    }

    public static void buffer(FrameTiltPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeFloat(msg.zTilt);
        buf.writeFloat(msg.xTilt);
    }

    public static void handler(FrameTiltPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs only on the client distribution. Both tilts are stored by id without checking
        // whether the entity exists in the client level.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            FrameTracker.setTilt(msg.entityId, msg.zTilt);
            FrameTracker.setXTilt(msg.entityId, msg.xTilt);
        }));
        context.setPacketHandled(true);
    }
}
