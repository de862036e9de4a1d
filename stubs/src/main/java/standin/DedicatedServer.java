// Stand-in for Minecraft's dedicated server: loads the mods, lets the named players join, ticks at 20 a second and runs console lines.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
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
            next += 50_000_000L;
        }
    }

    // "Name: /command" runs as that player, "Name: text" is that player's chat, a bare "/command" runs as the console.
    static void console(MinecraftServer server, String line) {
        if (line.isEmpty()) return;
        int colon = line.indexOf(':');
        ServerPlayer player = line.startsWith("/") || colon < 0 ? null : server.m_6846_().m_11255_(line.substring(0, colon).strip());
        if (player == null && !line.startsWith("/")) {
            System.out.println("Unknown player in: " + line);
            return;
        }
        String text = player == null ? line : line.substring(colon + 1).strip();
        if (player == null) server.m_129892_().m_230957_(server.m_129893_(), text);
        else if (text.startsWith("/")) server.m_129892_().m_230957_(player.m_20203_(), text);
        else server.m_6846_().chat(player, text);
    }
}
