/*
 * Base of the server tests: before each test it creates a server, loads the mods into it and keeps
 * the overworld level. Its helpers join players, tick, run commands, summon entities and read the
 * two player-variable capabilities. The nested interceptor runs both the setup and each test body
 * on one shared thread in the server thread group, so the mods' server-side code finds itself on a
 * server thread.
 */
package com.evvania.naoyaaddon;

import com.evvania.naoyaaddon.network.NaoyaAddonVariables;

import cursedfate.network.CursedfateModVariables;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutionException;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.util.thread.SidedThreadGroups;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

/** Base of the tests: a fresh stand-in server with the mods loaded, each test run on the server thread, ticked directly. */
@ExtendWith(ServerTest.OnServerThread.class)
public abstract class ServerTest {
    protected MinecraftServer server;
    protected ServerLevel level;

    @BeforeEach
    void startServer() {
        // A new server for each test, so each one starts with a new world and player list.
        server = new MinecraftServer();
        standin.ModLoader.load(server);
        // The overworld, used by summon and by tests that scan its entities or blocks.
        level = server.m_129783_();
    }

    protected ServerPlayer join(String name) {
        return server.m_6846_().join(name);
    }

    protected void tick(int ticks) {
        for (int i = 0; i < ticks; i++)
            server.m_5705_(() -> true);
    }

    /** Runs a command as the player, as typed in chat. */
    protected void command(ServerPlayer player, String command) {
        // The player's own command source, so @s and permissions refer to him.
        server.m_129892_().m_230957_(player.m_20203_(), command);
    }

    protected void console(String command) {
        // The server's own source, for commands that need no player.
        server.m_129892_().m_230957_(server.m_129893_(), command);
    }

    protected static CursedfateModVariables.PlayerVariables cf(Entity player) {
        // Null when the entity lacks the capability.
        return player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    protected static NaoyaAddonVariables.PlayerVariables naoya(Entity player) {
        return player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    protected static String lastMessage(ServerPlayer player) {
        // An empty string, rather than an exception, when the player has received nothing.
        return player.standinMessages.isEmpty() ? "" : player.standinMessages.get(player.standinMessages.size() - 1);
    }

    protected Entity summon(String id, double x, double y, double z) {
        // The entity is created, positioned and only then added to the level, so it first appears
        // at x, y, z.
        Entity entity = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id)).m_20615_(level);
        entity.m_6034_(x, y, z);
        level.m_7967_(entity);
        return entity;
    }

    /** Runs every test method on a thread of the server's thread group, as the mod's queueServerWork expects. */
    public static class OnServerThread implements InvocationInterceptor {
        /**
         * One thread, created once for all test classes, in the server thread group and named as
         * the server thread; tests therefore run one at a time on it.
         */
        private static final ExecutorService THREAD = Executors.newSingleThreadExecutor(r -> new Thread(SidedThreadGroups.SERVER, r, "Server thread"));

        private static void onServer(Invocation<Void> invocation) throws Throwable {
            try {
                // Throwables are wrapped in ExecutionException because a Callable may throw only
                // Exceptions.
                THREAD.submit(() -> {
                    try {
                        return invocation.proceed();
                    } catch (Throwable t) {
                        throw new ExecutionException(t);
                    }
                }).get();
            } catch (ExecutionException e) {
                Throwable t = e.getCause();
                // get wraps the task's ExecutionException in a second one, so both layers are
                // peeled to rethrow the test's own failure, such as an assertion error.
                throw t instanceof ExecutionException && t.getCause() != null ? t.getCause() : t;
            }
        }

        @Override
        public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context, ExtensionContext extension) throws Throwable {
            onServer(invocation);
        }

        @Override
        public void interceptBeforeEachMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context, ExtensionContext extension) throws Throwable {
            // Setup runs on the same thread as the test, so the server is created on the thread
            // where it is used.
            onServer(invocation);
        }
    }
}
