// Stand-in for Minecraft's ServerGamePacketListenerImpl: ties a player's Connection to the ServerPlayer.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl implements PacketListener {
    public final Connection f_9742_;
    public ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) { f_9742_ = connection; f_9743_ = player; connection.m_129505_(this); }
}
