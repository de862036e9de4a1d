/*
 * Sends a dash yaw, pitch and speed for one entity as an int and three floats, with NaN marking
 * any field that has no value. handler queues its work and runs only on the client. A real bodyYaw
 * is written into player fields and registered with ClientBodyRotHandler. A NaN bodyYaw clears
 * that entry and stops a crashing animation.
 */
package com.evvania.naoyaaddon.network;

import com.evvania.naoyaaddon.animation.PlayerAnimations;
import com.evvania.naoyaaddon.client.ClientBodyRotHandler;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SyncDashYawPacket {

	private final int entityId;
	private final float bodyYaw;
	private final float pitch;
    private final float speed; // live dash speed

	public SyncDashYawPacket(int entityId, float bodyYaw, float pitch, float speed) {
		this.entityId = entityId;
		this.bodyYaw = bodyYaw;
		this.pitch = pitch;
        this.speed = speed;
	}

	public SyncDashYawPacket(FriendlyByteBuf buf) {
		this.entityId = buf.readInt();
		this.bodyYaw = buf.readFloat();
		this.pitch   = buf.readFloat();
        this.speed   = buf.readFloat();
	}

	public static void buffer(SyncDashYawPacket pkt, FriendlyByteBuf buf) {
		buf.writeInt(pkt.entityId);
		buf.writeFloat(pkt.bodyYaw);
		buf.writeFloat(pkt.pitch);
        buf.writeFloat(pkt.speed);
	}

	public static void handler(SyncDashYawPacket pkt, Supplier<NetworkEvent.Context> ctxs) {
		NetworkEvent.Context ctx = ctxs.get();
		ctx.enqueueWork(() ->
				DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
					// Everything is skipped while f_91073_ on the client instance is null, because
					// both branches look the entity up through it.
					if (net.minecraft.client.Minecraft.m_91087_().f_91073_ == null)
						return;

					// A NaN bodyYaw selects the clear branch; for example, (id, NaN, NaN, NaN)
					// only clears, whatever pitch and speed hold.
					if (!Float.isNaN(pkt.bodyYaw)) {
						// ---- apply the dash yaw ----
						if (Minecraft.m_91087_().f_91073_.m_6815_(pkt.entityId) instanceof Player player) {
							player.f_20883_ = pkt.bodyYaw;
							player.f_20884_ = pkt.bodyYaw;

							// When pitch is NaN, only the two yaw writes above happen, so bodyYaw
							// reaches the other fields only when a pitch is also sent.
							if (!Float.isNaN(pkt.pitch)) {
								// Pitch: include interpolation vars
								player.m_146922_(pkt.bodyYaw);
								player.f_19859_ = pkt.bodyYaw;
								player.m_5616_(pkt.bodyYaw);
								player.f_20886_ = pkt.bodyYaw;

								player.m_146926_(pkt.pitch);
								player.f_19860_ = pkt.pitch;
							}

                            // set the live dash speed
                            if (!Float.isNaN(pkt.speed)) {
                                player.getPersistentData().m_128347_("dashCurrentSpeed", pkt.speed);
                            }
                        }

						// This runs even when the id does not resolve to a Player.
						ClientBodyRotHandler.setDashYaw(pkt.entityId, pkt.bodyYaw);
					} else {
						// Clear and allow normal control to resume
						ClientBodyRotHandler.clearDashYaw(pkt.entityId);
						if (Minecraft.m_91087_().f_91073_.m_6815_(pkt.entityId) instanceof Player player2) {
							// The animation is stopped only when the flag was set, and the flag is
							// cleared first, so a repeated clear packet does nothing more.
							if (player2.getPersistentData().m_128471_("naoya_isCrashing")) {
								player2.getPersistentData().m_128379_("naoya_isCrashing", false);
								PlayerAnimations.stopAnimation((AbstractClientPlayer) player2);
							}
						}
					}
				})
		);
		ctx.setPacketHandled(true);
	}
}
