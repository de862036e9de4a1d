/*
 * Server-to-client packet that starts or stops one player's crash animation. The float factor
 * chooses the case: positive plays the high-speed crash with that value, negative plays the lying
 * stunned animation, and zero stops the animation. The handler first writes four boolean flags
 * into the player's persistent data, so client code that reads those keys matches the animation.
 */
package com.evvania.naoyaaddon.network;

import com.evvania.naoyaaddon.animation.PlayerAnimations;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PlayCrashPacket {
    private final int entityId;
    private final float factor; // > 0: high-speed crash at this speed, -1: stunned crash, 0: end

    public PlayCrashPacket(int entityId, float factor) {
        this.entityId = entityId;
        this.factor = factor;
    }

    /**
     * Reads the int and then the float, the same order buffer writes them. Changing one side alone
     * would misread every packet.
     */
    public PlayCrashPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.factor = buf.readFloat();
    }

    public static void buffer(PlayCrashPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeFloat(msg.factor);
    }

    public static void handler(PlayCrashPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // enqueueWork runs the body on the main thread. DistExecutor runs it only on the client
        // side, where the Minecraft client classes used below exist.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // With no f_91073_ level on the client, the packet is dropped.
            if (Minecraft.m_91087_().f_91073_ == null) return;
            // Ids unknown to this client, and entities that are not an AbstractClientPlayer, are
            // ignored.
            if (Minecraft.m_91087_().f_91073_.m_6815_(msg.entityId) instanceof AbstractClientPlayer player) {
                CompoundTag data = player.getPersistentData();
                boolean crashing = msg.factor != 0.0F;
                // Keep the client keys read by NaoyaClientEvents and ClientBodyRotHandler in step
                data.m_128379_("projectionCrashing", crashing);
                data.m_128379_("naoya_isCrashing", crashing);
                // Stunned is true only for a negative factor. Factor -1 sets three flags true and
                // stunned true. Factor 2.5 sets the three true and stunned false. Factor 0 sets
                // all four false.
                data.m_128379_("naoya_isStunnedCrashing", msg.factor < 0.0F);
                data.m_128379_("naoya_wasCrashing", crashing);
                if (msg.factor > 0.0F) {
                    PlayerAnimations.startHighSpeedCrashAnimation(player, msg.factor);
                } else if (msg.factor < 0.0F) {
                    PlayerAnimations.startLyingStunnedAnimation(player);
                } else {
                    PlayerAnimations.stopAnimation(player);
                }
            }
        }));
        context.setPacketHandled(true);
    }
}
