/*
 * Carries movement input, two float impulses and two flags, from a client to the server, ten bytes
 * in the order shared by the constructors and encode. handle acts on the server work queue, and
 * only when the m_20202_ result for the sender is a WormHeadEntity.
 */
package com.evvania.naoyaaddon.network;

import com.evvania.naoyaaddon.entity.WormHeadEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class WormInputPacket {
    public final float forwardImpulse;
    public final float leftImpulse;
    public final boolean jumping;
    public final boolean shiftKeyDown; // Tracks Shift key state

    public WormInputPacket(float forwardImpulse, float leftImpulse, boolean jumping, boolean shiftKeyDown) {
        this.forwardImpulse = forwardImpulse;
        this.leftImpulse = leftImpulse;
        this.jumping = jumping;
        this.shiftKeyDown = shiftKeyDown;
    }

    /**
     * The reads must follow encode's order exactly: float, float, boolean, boolean.
     */
    public WormInputPacket(FriendlyByteBuf buf) {
        this.forwardImpulse = buf.readFloat();
        this.leftImpulse = buf.readFloat();
        this.jumping = buf.readBoolean();
        this.shiftKeyDown = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeFloat(forwardImpulse);
        buf.writeFloat(leftImpulse);
        buf.writeBoolean(jumping);
        buf.writeBoolean(shiftKeyDown);
    }

    public static void handle(WormInputPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A null sender, or any other value from m_20202_, means the packet is ignored.
            if (player != null && player.m_20202_() instanceof WormHeadEntity head) {
                // Handle Shift key for dismounting
                if (pkt.shiftKeyDown) {
                    player.m_8127_(); // Dismount the player
                    head.m_146870_(); // Discard the worm entity
                }
            }
        });
        context.setPacketHandled(true);
    }
}
