/*
 * Carries a framed or unframed flag for one entity to the client, plus a facing yaw and owner id
 * that are only used when framed. The buffer constructor reads the fields in the order encode
 * writes them (int, boolean, float, int), so the two must change together. On the client, handle
 * records the flag in FrameTracker. When framed, it also stores the owner id in the living
 * entity's persistent data and captures an AnimPose, reusing FrameTracker's frozen pose when one
 * exists.
 */
package com.evvania.naoyaaddon.network;

import com.evvania.naoyaaddon.client.FrameTracker;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class FrameSyncPacket {
    private final int entityId;
    private final boolean framed;
    private final float facingYaw;
    private final int ownerId;

    public FrameSyncPacket(int entityId, boolean framed, float facingYaw, int ownerId) {
        this.entityId = entityId;
        this.framed = framed;
        this.facingYaw = facingYaw;
        this.ownerId = ownerId;
    }

    /**
     * Shorthand for messages without orientation data: the yaw becomes 0.0f and the owner id 0.
     */
    public FrameSyncPacket(int entityId, boolean framed) {
        this(entityId, framed, 0.0f, 0);
    }

    public FrameSyncPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.framed = buf.readBoolean();
        this.facingYaw = buf.readFloat();
        this.ownerId = buf.readInt();
    }

    public static void encode(FrameSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeBoolean(msg.framed);
        buf.writeFloat(msg.facingYaw);
        buf.writeInt(msg.ownerId);
    }

    public static void handle(FrameSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued for the main thread and runs only on the client distribution, so on a
        // server the inner lambda is skipped.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // The flag is set even when the id does not resolve to a living entity in the client
            // level, so an unframe message always updates FrameTracker.
            FrameTracker.setFramed(msg.entityId, msg.framed);
            if (msg.framed) {
                ClientLevel level = Minecraft.m_91087_().f_91073_;
                if (level != null && level.m_6815_(msg.entityId) instanceof LivingEntity e) {
                    e.getPersistentData().m_128405_("frameOwnerId", msg.ownerId);
                    // When a frozen pose exists, its animation values are kept and only the facing
                    // yaw and current position are refreshed, so a repeated framing message does
                    // not restart the pose.
                    FrameTracker.AnimPose frozen = FrameTracker.getFrozenPose(msg.entityId);
                    if (frozen != null) {
                        FrameTracker.capturePose(msg.entityId, new FrameTracker.AnimPose(
                                frozen.limbSwing(), frozen.limbSwingAmount(),
                                frozen.ageInTicks(), frozen.frozenPartialTick(), frozen.netHeadYaw(),
                                frozen.headPitch(), frozen.bodyYaw(), msg.facingYaw,
                                e.m_20185_(), e.m_20186_(), e.m_20189_(), frozen.yRot()));
                    } else {
                        // With no frozen pose, a new pose is built from the entity's current limb,
                        // age, partial-tick, head, body and rotation values.
                        FrameTracker.capturePose(msg.entityId, new FrameTracker.AnimPose(
                                e.f_267362_.m_267756_(), e.f_267362_.m_267731_(),
                                e.f_19797_, Minecraft.m_91087_().m_91296_(),
                                e.m_6080_(), e.m_146909_(), e.f_20883_, msg.facingYaw,
                                e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_()
                        ));
                    }
                }
            }
        }));
        // The packet is marked handled right away, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}
