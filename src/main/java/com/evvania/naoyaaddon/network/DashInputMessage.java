/*
 * Message sent from a client to the server carrying a key state and a press time, where a press
 * starts a projection dash. The FriendlyByteBuf constructor reads the two ints in the order encode
 * writes them. handle moves the work onto the main thread with enqueueWork and then resolves the
 * sending player.
 */
package com.evvania.naoyaaddon.network;

import com.evvania.naoyaaddon.procedures.ProjectionDashProcedure;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class DashInputMessage {
    public final int type; // 0: pressed, 1: released
    public final int pressedms;

    public DashInputMessage(int type, int pressedms) {
        this.type = type;
        this.pressedms = pressedms;
    }

    public DashInputMessage(FriendlyByteBuf buf) {
        this.type = buf.readInt();
        this.pressedms = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(type);
        buf.writeInt(pressedms);
    }

    public static void handle(DashInputMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // getSender gives null when no player sent the message, and such messages are dropped.
            if (player != null)
                pressAction(player, msg.type, msg.pressedms);
        });
        context.setPacketHandled(true);
    }

    public static void pressAction(ServerPlayer entity, int type, int pressedms) {
        // Only type 0 triggers ProjectionDashProcedure, using the sender's own level and current
        // coordinates.
        if (type == 0) {
            ProjectionDashProcedure.execute(entity.m_9236_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
        }
    }
}
