/*
 * Copies a bruise tick count to a player on the client and puts it under the key
 * "naoya_bruiseTicks" in that player's persistent data. The id and count are written and read as
 * two ints in the same order.
 */
package com.evvania.naoyaaddon.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SyncBruisePacket {
    private final int entityId;
    private final int bruiseTicks;

    public SyncBruisePacket(int entityId, int bruiseTicks) {
        this.entityId = entityId;
        this.bruiseTicks = bruiseTicks;
    }

    public SyncBruisePacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.bruiseTicks = buf.readInt();
    }

    public static void buffer(SyncBruisePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeInt(msg.bruiseTicks);
    }

    public static void handler(SyncBruisePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (Minecraft.m_91087_().f_91073_ == null) return;
            // Only Player entities match. The count is stored exactly as received, with no range
            // check, so 0 or a negative value is stored unchanged.
            if (Minecraft.m_91087_().f_91073_.m_6815_(msg.entityId) instanceof Player player) {
                player.getPersistentData().m_128405_("naoya_bruiseTicks", msg.bruiseTicks);
            }
        }));
        context.setPacketHandled(true);
    }
}
