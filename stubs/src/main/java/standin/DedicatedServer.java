// Stand-in for Minecraft's dedicated server: loads the mods, lets the named players join, ticks at 20 a second (and the players' stand-in clients after it) and runs console lines.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.util.thread.SidedThreadGroups;

public class DedicatedServer {
    private static final String END = "\0end";

    public static void main(String[] players) throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread server = new Thread(SidedThreadGroups.SERVER, () -> run(players, lines), "Server thread");
        server.start();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; server.isAlive() && (line = in.readLine()) != null; ) lines.add(line);
        }
        lines.add(END);
        server.join();
    }

    private static void run(String[] players, BlockingQueue<String> lines) {
        MinecraftServer server = new MinecraftServer();
        ModLoader.load(server);
        // Players join straight by name, with no network connection or login, and each named
        // player is online before the first tick.
        for (String name : players) server.m_6846_().join(name);
        System.out.println("Done: " + players.length + " player(s) joined. Type 'Name: /command', 'Name: text' or '/command'.");
        long next = System.nanoTime();
        while (server.m_129918_()) {
            try {
                // at most one console line a tick, so that piped lines see the game move between them
                String line = lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
                if (END.equals(line)) break;
                if (line != null) console(server, line.strip());
                TimeUnit.NANOSECONDS.sleep(next - System.nanoTime());
            } catch (InterruptedException e) {
                break;
            }
            server.m_5705_(() -> true);
            for (ServerPlayer p : List.copyOf(server.m_6846_().m_11314_())) {
                Minecraft client = Minecraft.clientOf(p);
                if (client != null) client.clientTick();
            }
            // next only moves forward by 50 ms, so after a slow stretch the loop runs ticks back
            // to back until it has caught up, however far behind it is. Vanilla's server drops the
            // missed ticks once it falls more than 2 seconds behind.
            next += 50_000_000L;
        }
    }

    // "Name: /command" runs as that player, "Name: text" is that player's chat, "Name: !action" is what that player's client does, a bare "/command" runs as the console.
    static void console(MinecraftServer server, String line) {
        if (line.isEmpty()) return;
        int colon = line.indexOf(':');
        String name = line.startsWith("/") || colon < 0 ? null : line.substring(0, colon).strip();
        ServerPlayer player = name == null ? null : server.m_6846_().m_11255_(name);
        String text = name == null ? line : line.substring(colon + 1).strip();
        if (name != null && player == null && text.equals("!join")) {
            System.out.println(server.m_6846_().join(name).m_6302_() + " joined the game");
            return;
        }
        if (player == null && !line.startsWith("/")) {
            System.out.println("Unknown player in: " + line);
            return;
        }
        if (player == null) server.m_129892_().m_230957_(server.m_129893_(), text);
        else if (text.startsWith("/")) server.m_129892_().m_230957_(player.m_20203_(), text);
        else if (!text.startsWith("!")) server.m_6846_().chat(player, text);
        else if (!action(server, player, text.substring(1)))
            System.out.println("Not an action of " + player.m_6302_() + " now: " + text + " (!sneak on|off, !click on|off, !attack <targets>, !leave, !join when offline, !respawn when dead)");
    }

    // What the player's client does: the sneak key, the attack key of its stand-in client (connected on first use), a melee attack on each target, leaving, respawning.
    private static boolean action(MinecraftServer server, ServerPlayer player, String action) {
        String[] words = action.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        boolean on = arg.equals("on"), onOff = on || arg.equals("off");
        Minecraft client = Minecraft.clientOf(player);
        switch (words[0]) {
            case "sneak" -> { if (onOff) player.m_20260_(on); return onOff; }
            case "click" -> {
                if (onOff) (client != null ? client : Minecraft.connect(player)).f_91066_.f_92096_.m_7249_(on);
                return onOff;
            }
            case "attack" -> {
                if (arg.isEmpty()) return false;
                List<Entity> targets = new ArrayList<>();
                try {
                    for (StringReader reader = new StringReader(arg); reader.canRead(); reader.skipWhitespace())
                        targets.addAll(EntityArgument.m_91460_().parse(reader).m_121160_(player.m_20203_()));
                } catch (CommandSyntaxException e) {
                    System.out.println(e.getMessage());
                    return true;
                }
                if (targets.isEmpty()) System.out.println("No entity was found");
                for (Entity target : targets) if (target != player) player.m_5706_(target);
                return true;
            }
            case "leave" -> {
                if (!arg.isEmpty()) return false;
                if (client != null) client.disconnect();
                server.m_6846_().m_11286_(player);
                System.out.println(player.m_6302_() + " left the game");
                return true;
            }
            case "respawn" -> {
                if (!arg.isEmpty() || !player.m_21224_()) return false;
                server.m_6846_().m_11236_(player, false);
                return true;
            }
            default -> { return false; }
        }
    }
}
