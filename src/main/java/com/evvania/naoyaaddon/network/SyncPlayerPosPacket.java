/*
 * Server-to-client packet that snaps one entity's position, yaw and pitch to values chosen by the
 * server. The id, three doubles and two floats are read in exactly the order buffer writes them.
 * On the client, on the main thread, the handler finds the entity by id and applies the values.
 * Any entity type is accepted, and living entities also get f_20883_ set to the yaw.
 */
package com.evvania.naoyaaddon.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SyncPlayerPosPacket {
    private final int entityId;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;

    public SyncPlayerPosPacket(int entityId, double x, double y, double z, float yaw, float pitch) {
        this.entityId = entityId;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /**
     * The field order here must match buffer. Swapping any two reads would shift every later
     * value, because the doubles and floats have different sizes.
     */
    public SyncPlayerPosPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.yaw = buf.readFloat();
        this.pitch = buf.readFloat();
    }

    public static void buffer(SyncPlayerPosPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeFloat(msg.yaw);
        buf.writeFloat(msg.pitch);
    }

    public static void handler(SyncPlayerPosPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (Minecraft.m_91087_().f_91073_ == null) return;
            // The local player is moved too: the server drives this position
            Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(msg.entityId);
            // An id this client has not loaded ends the update silently.
            if (entity == null) return;
            entity.m_6034_(msg.x, msg.y, msg.z);
            entity.m_146922_(msg.yaw);
            entity.m_146926_(msg.pitch);
            // The same yaw is written through m_146922_, m_5616_ and, for living entities,
            // f_20883_, so all three hold one angle.
            entity.m_5616_(msg.yaw);
            if (entity instanceof LivingEntity living) {
                living.f_20883_ = msg.yaw;
            }
        }));
        context.setPacketHandled(true);
    }
}
