// Stand-in for Minecraft's Packet: only a type for spawn packets.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
