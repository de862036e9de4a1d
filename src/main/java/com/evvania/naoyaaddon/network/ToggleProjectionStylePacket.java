/*
 * Handles an empty packet on the server that moves the sender's projection style through three
 * states: neither, then Naobito, then Jarona, then back to neither.
 */
package com.evvania.naoyaaddon.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ToggleProjectionStylePacket {

	// No-arg constructor
	public ToggleProjectionStylePacket() {
	}

	// Constructor from buffer
	public ToggleProjectionStylePacket(FriendlyByteBuf buf) {
		// no fields to read
	}

	public static void buffer(ToggleProjectionStylePacket pkt, FriendlyByteBuf buf) {
		// no fields to write
	}

	public static void handler(ToggleProjectionStylePacket pkt, Supplier<NetworkEvent.Context> ctxs) {
		NetworkEvent.Context context = ctxs.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			// getSender returns null when no server player sent the packet, and then nothing
			// changes.
			if (player == null)
				return;

			player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
				// For example, (false,false) becomes (true,false), then (false,true), then
				// (false,false); a (true,true) pair also becomes (false,true).
				if (!vars.NaobitoProjectionStyle && !vars.JaronaProjectionStyle) {
					vars.NaobitoProjectionStyle = true;
				} else if (vars.NaobitoProjectionStyle) {
					vars.NaobitoProjectionStyle = false;
					vars.JaronaProjectionStyle = true;
				} else {
					vars.JaronaProjectionStyle = false;
				}
				// This runs after every branch, so each toggle is pushed out.
				vars.syncPlayerVariables(player);
			});
		});
		context.setPacketHandled(true);
	}
}
