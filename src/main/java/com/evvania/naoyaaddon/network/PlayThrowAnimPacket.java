/*
 * Plays a throw animation on a client-side player and stops it 26 ticks later through
 * NaoyaAddon.queueClientWork. Only the entity id is written to the buffer.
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

public class PlayThrowAnimPacket {
    private final int entityId;

    public PlayThrowAnimPacket(int entityId) {
        this.entityId = entityId;
    }

    public PlayThrowAnimPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
    }

    public static void buffer(PlayThrowAnimPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
    }

    public static void handler(PlayThrowAnimPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (Minecraft.m_91087_().f_91073_ == null) return;
            if (Minecraft.m_91087_().f_91073_.m_6815_(msg.entityId) instanceof AbstractClientPlayer player) {
                PlayerAnimations.startThrowAnimation(player);
                // The 26-tick length is fixed here rather than sent on the wire, so it must be
                // edited here if the animation's length changes.
                NaoyaAddon.queueClientWork(() -> PlayerAnimations.stopAnimation(player), 26);
            }
        }));
        context.setPacketHandled(true);
    }
}
