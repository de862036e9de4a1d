/*
 * Starts or stops a reaction animation on a client-side player. A positive durationTicks starts
 * the animation and queues stopAnimation that many ticks later through NaoyaAddon.queueClientWork.
 * Zero or less stops it immediately. On the wire the id comes first, then the duration, both as
 * ints.
 */
package com.evvania.naoyaaddon.network;

import com.evvania.naoyaaddon.NaoyaAddon;
import com.evvania.naoyaaddon.animation.PlayerAnimations;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PlayReactionPacket {
    private final int entityId;
    private final int durationTicks;

    public PlayReactionPacket(int entityId, int durationTicks) {
        this.entityId = entityId;
        this.durationTicks = durationTicks;
    }

    public PlayReactionPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.durationTicks = buf.readInt();
    }

    public static void buffer(PlayReactionPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeInt(msg.durationTicks);
    }

    public static void handler(PlayReactionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (Minecraft.m_91087_().f_91073_ == null) return;
            if (Minecraft.m_91087_().f_91073_.m_6815_(msg.entityId) instanceof AbstractClientPlayer player) {
                // Zero or below is the stop command; for example, 0 and -1 both stop the animation
                // without starting it.
                if (msg.durationTicks <= 0) {
                    PlayerAnimations.stopAnimation(player);
                } else {
                    PlayerAnimations.startReactionAnimation(player);
                    // The queued stop targets this player instance; for example, durationTicks 20
                    // schedules stopAnimation 20 ticks out.
                    NaoyaAddon.queueClientWork(() -> PlayerAnimations.stopAnimation(player), msg.durationTicks);
                }
            }
        }));
        context.setPacketHandled(true);
    }
}
