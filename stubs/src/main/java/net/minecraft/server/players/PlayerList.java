// Stand-in for Minecraft's PlayerList: joins, leaves, respawns and chat of the stand-in server's players, with Forge's player events; a player who leaves is saved under its name and loaded when it joins again.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Player data lives only in memory, keyed by lower-cased name, unlike Minecraft, which saves
     * it to a file per UUID.
     */
    private final Map<String, CompoundTag> saved = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> m_11314_() { return players; }

    public ServerPlayer m_11255_(String name) { return players.stream().filter(p -> p.m_6302_().equalsIgnoreCase(name)).findFirst().orElse(null); }

    public ServerPlayer join(String name) {
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, name);
        player.m_6021_(0.0, 0.0, 0.0);
        CompoundTag tag = saved.get(name.toLowerCase(Locale.ROOT));
        if (tag != null) player.m_20258_(tag);
        players.add(player);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        saved.put(player.m_6302_().toLowerCase(Locale.ROOT), player.m_20240_(new CompoundTag()));
        player.m_8127_();
        player.m_142687_(Entity.RemovalReason.DISCARDED);
        players.remove(player);
    }

    /**
     * Only the UUID, opLevel, messages and position are carried over; no inventory, ender chest or
     * experience is copied, unlike Minecraft's respawn.
     */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, old.m_6302_());
        player.m_20084_(old.m_20148_());
        player.opLevel = old.opLevel;
        player.standinMessages.addAll(old.standinMessages);
        player.m_6021_(keepEverything ? old.m_20185_() : 0.0, keepEverything ? old.m_20186_() : 0.0, keepEverything ? old.m_20189_() : 0.0);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, !keepEverything));
        old.m_142687_(Entity.RemovalReason.DISCARDED);
        players.set(players.indexOf(old), player);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }

    public void chat(ServerPlayer player, String text) {
        Component message = Component.m_237113_("<" + player.m_6302_() + "> " + text);
        if (!MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, text, Component.m_237113_(text)))) m_240416_(message, false);
    }

    public void m_240416_(Component message, boolean overlay) {
        System.out.println(message.getString());
        for (ServerPlayer p : players) p.standinMessages.add(message.getString());
    }
}
