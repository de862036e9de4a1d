// Stand-in for Forge's ServerLifecycleHooks: the running stand-in server (set by standin.ModLoader.load).
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    public static MinecraftServer currentServer;
    public static MinecraftServer getCurrentServer() { return currentServer; }
}
