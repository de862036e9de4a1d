// Stand-in for Minecraft's LocalPlayer: the client's copy of its own server player, with its connection and movement input.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener f_108617_;
    public Input f_108618_ = new Input();
    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer player) {
        super(level, new GameProfile(player.m_20148_(), player.m_6302_()));
        m_20234_(player.m_19879_());
        f_108617_ = new ClientPacketListener(minecraft);
        mirror(player);
    }
}
