// Stand-in for Minecraft's ClientGamePacketListener: only a type for spawn packets.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
