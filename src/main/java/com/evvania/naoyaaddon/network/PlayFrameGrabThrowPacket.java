/*
 * Plays a grab-throw animation on a client-side player and ends it after a fixed delay. Only the
 * entity id is sent, and the handler supplies the duration.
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

public class PlayFrameGrabThrowPacket {
    private final int entityId;

    public PlayFrameGrabThrowPacket(int entityId) {
        this.entityId = entityId;
    }

    public PlayFrameGrabThrowPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
    }

    public static void buffer(PlayFrameGrabThrowPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
    }

    public static void handler(PlayFrameGrabThrowPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (Minecraft.m_91087_().f_91073_ == null) return;
            if (Minecraft.m_91087_().f_91073_.m_6815_(msg.entityId) instanceof AbstractClientPlayer player) {
                PlayerAnimations.startFrameGrabThrowAnimation(player);
                // The 28-tick stop is fixed here because the packet carries no duration, so a
                // change in the animation's length has to be made in this number.
                NaoyaAddon.queueClientWork(() -> PlayerAnimations.stopAnimation(player), 28);
            }
        }));
        context.setPacketHandled(true);
    }
}
