/*
 * Plays the windup or strike part of a kick on a client-side player and sets a kick counter in
 * that player's persistent data. The wire format is two ints, player id then state. The handler
 * reads the client Minecraft instance directly, with no DistExecutor wrapper.
 */
package com.evvania.naoyaaddon.network;

import com.evvania.naoyaaddon.animation.PlayerAnimations;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class PlayProjectionKickPacket {
    private final int playerId;
    private final int state;

    public PlayProjectionKickPacket(int playerId, int state) {
        this.playerId = playerId;
        this.state = state;
    }

    public PlayProjectionKickPacket(FriendlyByteBuf buf) {
        this.playerId = buf.readInt();
        this.state = buf.readInt();
    }

    public static void encode(PlayProjectionKickPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.playerId);
        buf.writeInt(msg.state);
    }

    public static void handle(PlayProjectionKickPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (Minecraft.m_91087_().f_91073_ != null) {
                Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(msg.playerId);
                // For any matching player, naoya_kickTicks is set to 15 before the state is
                // checked. So every message resets the counter, including states other than 0 and
                // 1, which start no animation.
                if (entity instanceof AbstractClientPlayer player) {
                    // 记录踢腿时间
                    player.getPersistentData().m_128405_("naoya_kickTicks", 15);

                    if (msg.state == 0) {
                        PlayerAnimations.startProjectionKickWindup(player);
                    } else if (msg.state == 1) {
                        PlayerAnimations.startProjectionKickStrike(player);
                    }
                }
            }
        });
        context.setPacketHandled(true);
    }
}
