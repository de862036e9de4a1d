/*
 * Reports whether a player is holding an input. The server stores the value under "heartPunchHeld"
 * in the sender's persistent data, and each message overwrites the previous value.
 */
package com.evvania.naoyaaddon.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class HeartPunchInputPacket {
    public final boolean isHolding;

    public HeartPunchInputPacket(boolean isHolding) {
        this.isHolding = isHolding;
    }

    public HeartPunchInputPacket(FriendlyByteBuf buf) {
        this.isHolding = buf.readBoolean();
    }

    public static void buffer(HeartPunchInputPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.isHolding);
    }

    public static void handler(HeartPunchInputPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            Player sender = context.getSender();
            // getSender gives no player when the packet did not come from a connected player, and
            // nothing is written in that case.
            if (sender != null) {
                sender.getPersistentData().m_128379_("heartPunchHeld", msg.isHolding);
            }
        });
        context.setPacketHandled(true);
    }
}
