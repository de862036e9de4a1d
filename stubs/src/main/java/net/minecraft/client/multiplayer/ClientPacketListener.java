// Stand-in for Minecraft's ClientPacketListener: commands sent from the client run on the server as its player.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final Minecraft minecraft;
    public final List<String> sentCommands = new ArrayList<>();
    public ClientPacketListener(Minecraft minecraft) { this.minecraft = minecraft; }
    public void m_246623_(String command) {
        sentCommands.add(command);
        ServerPlayer player = minecraft.serverPlayer;
        player.m_20194_().m_129892_().m_230957_(player.m_20203_(), command);
    }
}
