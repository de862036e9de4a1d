/*
 * Carries no data: receiving the message is itself the request to flip the sender's
 * WormSkinPalleteStyle flag, so the decode constructor and the encoder read and write nothing. The
 * handler queues the flip as deferred work and then syncs the player's variables.
 */
package com.evvania.naoyaaddon.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ToggleWormStylePacket {



	public ToggleWormStylePacket() {
	}

	public ToggleWormStylePacket(FriendlyByteBuf buffer) {
	}

	public static void buffer(ToggleWormStylePacket message, FriendlyByteBuf buffer) {
	}

	public static void handler(ToggleWormStylePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			// getSender gives null when the message did not come from a player connection, and
			// then nothing changes.
			if (player != null) {
				player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
					capability.WormSkinPalleteStyle = !capability.WormSkinPalleteStyle;
					capability.syncPlayerVariables(player);
				});
			}
		});
		// The message is marked handled straight away; the queued work runs later.
		context.setPacketHandled(true);
	}


}
