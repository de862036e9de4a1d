/*
 * Tells the client to play a dodge animation on a player. The entity id and an animation index go
 * on the wire as two ints in the same order, and the handler passes the index unchanged to
 * PlayerAnimations.startDodgeAnimation.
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

public class PlayDodgePacket {
    private final int entityId;
    private final int animIndex;

    public PlayDodgePacket(int entityId, int animIndex) {
        this.entityId = entityId;
        this.animIndex = animIndex;
    }

    public PlayDodgePacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.animIndex = buf.readInt();
    }

    public static void buffer(PlayDodgePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeInt(msg.animIndex);
    }

    public static void handler(PlayDodgePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // With no client level there is nothing to animate, so the message is dropped.
            if (Minecraft.m_91087_().f_91073_ == null) return;
            // An id that resolves to nothing, or to an entity that is not a client player, is
            // ignored silently.
            if (Minecraft.m_91087_().f_91073_.m_6815_(msg.entityId) instanceof AbstractClientPlayer player) {
                PlayerAnimations.startDodgeAnimation(player, msg.animIndex);
            }
        }));
        context.setPacketHandled(true);
    }
}
