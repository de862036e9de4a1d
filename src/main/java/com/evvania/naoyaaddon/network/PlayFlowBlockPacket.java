/*
 * Drives a player's raise and lower animations on the client from a small integer state. Instead
 * of DistExecutor, the handler checks the reception side when it runs, and only then reaches the
 * client Minecraft instance. The id and state travel as two ints.
 */
package com.evvania.naoyaaddon.network;

import com.evvania.naoyaaddon.animation.PlayerAnimations;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class PlayFlowBlockPacket {
    public final int entityId;
    public final int state; // 1 = 举起, 2 = 举起（重）, 3 = 清除上半身动画, 0 = 放下

    public PlayFlowBlockPacket(int entityId, int state) {
        this.entityId = entityId;
        this.state = state;
    }

    public PlayFlowBlockPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.state = buf.readInt();
    }

    public static void buffer(PlayFlowBlockPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeInt(msg.state);
    }

    public static void handler(PlayFlowBlockPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // This check keeps handling on the server side away from the client Minecraft
            // instance.
            if (context.getDirection().getReceptionSide().isClient()) {
                if (Minecraft.m_91087_().f_91073_ == null) return;
                if (Minecraft.m_91087_().f_91073_.m_6815_(msg.entityId) instanceof AbstractClientPlayer player) {
                    // States 1 and 2 play the same raise animation and differ only in the stored
                    // FlowBlockIsHeavy flag: state 2 stores true and state 1 stores false. The
                    // flag is written before the animation starts.
                    if (msg.state == 1 || msg.state == 2) {
                        player.getPersistentData().m_128379_("FlowBlockIsHeavy", msg.state == 2);
                        PlayerAnimations.startFlowBlockRaiseAnimation(player);
                    } else if (msg.state == 3) {
                        PlayerAnimations.clearUpperAnimation(player);
                    } else if (msg.state == 0) {
                        PlayerAnimations.startFlowBlockLowerAnimation(player);
                    }
                }
            }
        });
        context.setPacketHandled(true);
    }
}
