// Stand-in for Minecraft's PacketListener: whatever handles a connection's packets (the server side of a player here).
package net.minecraft.network;

public interface PacketListener {
}
