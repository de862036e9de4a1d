// Stand-in for Minecraft's ClientLevel: the client's view of its player's server level; players appear as client copies (its LocalPlayer, cached RemotePlayers), other entities as the server's own.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final Map<Integer, RemotePlayer> remotePlayers = new HashMap<>();
    public ClientLevel(Minecraft minecraft) { super(true); this.minecraft = minecraft; }
    private Level server() { return minecraft.serverPlayer.m_9236_(); }
    public Entity m_6815_(int id) {
        LocalPlayer me = minecraft.f_91074_;
        if (me != null && id == me.m_19879_()) { me.mirror(minecraft.serverPlayer); return me; }
        Entity own = super.m_6815_(id);
        if (own != null) return own;
        Entity e = server().m_6815_(id);
        // Non-player entities come back as the server's own objects rather than separate client
        // copies, so client code reading or changing them touches server state.
        if (!(e instanceof Player p)) { remotePlayers.remove(id); return e; }
        RemotePlayer copy = remotePlayers.computeIfAbsent(id, k -> new RemotePlayer(this, new GameProfile(p.m_20148_(), p.m_6302_())));
        copy.m_20234_(id);
        copy.mirror(p);
        return copy;
    }
    public List<Entity> m_8583_() {
        List<Entity> out = new ArrayList<>(super.m_8583_());
        for (Entity e : server().m_8583_()) { Entity seen = m_6815_(e.m_19879_()); if (seen != null) out.add(seen); }
        return out;
    }
    public Iterable<Entity> m_104735_() { return m_8583_(); }
    public List<AbstractClientPlayer> m_6907_() { return m_8583_().stream().filter(e -> e instanceof AbstractClientPlayer).map(e -> (AbstractClientPlayer) e).toList(); }
    public long m_46467_() { return server().m_46467_(); }
    public BlockState m_8055_(BlockPos pos) { return server().m_8055_(pos); }
}
