// Stand-in for Minecraft's Connection: one player's link; knows its packet listener (which knows the player).
package net.minecraft.network;

public class Connection {
    private PacketListener listener;

    public void m_129505_(PacketListener listener) { this.listener = listener; }

    public PacketListener m_129538_() { return listener; }
}
