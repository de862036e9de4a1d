/*
 * Server-to-client packet that hands a heart-punch stage for one player to
 * PlayerAnimations.playHeartPunch. The entity id and stage travel as two ints, read back by the
 * buffer constructor in the order buffer writes them. The handler runs on the main thread and only
 * on the client. It does nothing when there is no client level or the id does not name an
 * AbstractClientPlayer.
 */
package com.evvania.naoyaaddon.network;

import com.evvania.naoyaaddon.animation.PlayerAnimations;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PlayHeartPunchPacket {
    private final int entityId;
    private final int stage; // 0: windup, 1: strike, 2: clear

    public PlayHeartPunchPacket(int entityId, int stage) {
        this.entityId = entityId;
        this.stage = stage;
    }

    public PlayHeartPunchPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.stage = buf.readInt();
    }

    public static void buffer(PlayHeartPunchPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeInt(msg.stage);
    }

    public static void handler(PlayHeartPunchPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (Minecraft.m_91087_().f_91073_ == null) return;
            if (Minecraft.m_91087_().f_91073_.m_6815_(msg.entityId) instanceof AbstractClientPlayer player) {
                // The stage is passed on without a range check, so any int the server sends
                // reaches playHeartPunch as is.
                PlayerAnimations.playHeartPunch(player, msg.stage);
            }
        }));
        context.setPacketHandled(true);
    }
}
