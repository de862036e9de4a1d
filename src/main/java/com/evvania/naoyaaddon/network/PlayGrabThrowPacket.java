/*
 * Starts grab-throw animations on one client-side player in one of two roles. Role 0 plays the
 * attacker animation and also starts a spin in ClientBodyRotHandler from the player's current
 * m_146908_ value. Any other role plays the victim animation. Both paths use the speed multiplier
 * sent after the id and role.
 */
package com.evvania.naoyaaddon.network;

import com.evvania.naoyaaddon.animation.PlayerAnimations;
import com.evvania.naoyaaddon.client.ClientBodyRotHandler;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PlayGrabThrowPacket {
    private final int entityId;
    private final int role; // 0 = 负责旋转主动方, 其他 = 被摔受害者
    private final float speedMult; // 动画速度倍率

    public PlayGrabThrowPacket(int entityId, int role, float speedMult) {
        this.entityId = entityId;
        this.role = role;
        this.speedMult = speedMult;
    }

    public PlayGrabThrowPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.role = buf.readInt();
        this.speedMult = buf.readFloat();
    }

    public static void buffer(PlayGrabThrowPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeInt(msg.role);
        buf.writeFloat(msg.speedMult);
    }

    public static void handler(PlayGrabThrowPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (Minecraft.m_91087_().f_91073_ == null) return;
            if (Minecraft.m_91087_().f_91073_.m_6815_(msg.entityId) instanceof AbstractClientPlayer player) {
                // Only 0 selects the attacker path, so roles 1, 2 or -1 all play the victim
                // animation.
                if (msg.role == 0) {
                    PlayerAnimations.startGrabThrowAttackerAnimation(player, msg.speedMult);
                    // The spin is keyed by entity id rather than by the player object, and it
                    // takes the same multiplier as the animation.
                    ClientBodyRotHandler.startGrabThrowSpin(msg.entityId, player.m_146908_(), msg.speedMult); // 旋转使用同一速度倍率，与动画同步
                } else {
                    PlayerAnimations.startGrabThrowVictimAnimation(player, msg.speedMult);
                }
            }
        }));
        context.setPacketHandled(true);
    }
}
