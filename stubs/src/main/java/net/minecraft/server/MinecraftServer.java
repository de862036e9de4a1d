// Stand-in for Minecraft's MinecraftServer: one overworld, the player list and commands; tickServer fires Forge's ServerTickEvent around the level tick and queued work.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer implements CommandSource {
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;

    public MinecraftServer() { ServerLifecycleHooks.currentServer = this; }

    public ServerLevel m_129783_() { return overworld; }

    public PlayerList m_6846_() { return playerList; }

    public Commands m_129892_() { return commands; }

    public boolean m_129918_() { return running; }

    /**
     * The wait flag is ignored; Minecraft, when it is true, blocks until the server thread
     * finishes.
     */
    public void m_7570_(boolean wait) { running = false; }

    public void execute(Runnable task) { tasks.add(task); }

    /**
     * Positioned at the origin; Minecraft places the server source at the overworld's spawn point.
     */
    public CommandSourceStack m_129893_() { return new CommandSourceStack(this, Vec3.f_82478_, new Vec2(0, 0), overworld, 4, "Server", Component.m_237113_("Server"), this, null); }

    public void m_5705_(BooleanSupplier haveTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        overworld.m_8793_();
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
    }

    public void m_213846_(Component message) { System.out.println(message.getString()); }

    public boolean m_6999_() { return true; }

    public boolean m_6102_() { return true; }

    public boolean m_7028_() { return true; }
}
