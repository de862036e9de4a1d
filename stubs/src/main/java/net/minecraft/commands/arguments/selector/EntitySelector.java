// Stand-in for Minecraft's EntitySelector: a player name or @s/@p/@a/@e with [type=,tag=,limit=,distance=], parsed and then matched.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

public class EntitySelector {
    private String name, kind, type;
    private boolean typeNot;
    private final List<String> tags = new ArrayList<>();
    private int limit = Integer.MAX_VALUE;
    private double minDist = 0, maxDist = Double.MAX_VALUE;
    public static EntitySelector parse(StringReader r, boolean single, boolean playersOnly) throws CommandSyntaxException {
        EntitySelector s = new EntitySelector();
        if (!r.canRead() || r.peek() != '@') {
            s.name = r.readUnquotedString();
            if (s.name.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID");
            return s;
        }
        r.skip();
        s.kind = r.canRead() ? String.valueOf(r.read()) : "";
        // Minecraft also accepts @r and options such as name, sort, scores, nbt, gamemode and
        // coordinates; this stub knows only these four kinds and four options.
        if (!"spae".contains(s.kind) || s.kind.isEmpty()) throw new CommandSyntaxException("Unknown selector type '@" + s.kind + "'");
        if (s.kind.equals("p") || s.kind.equals("s")) s.limit = 1;
        if (r.canRead() && r.peek() == '[') {
            r.skip();
            while (r.canRead() && r.peek() != ']') {
                String key = r.readUnquotedString();
                if (!r.canRead() || r.read() != '=') throw new CommandSyntaxException("Expected value for option '" + key + "'");
                boolean not = r.canRead() && r.peek() == '!';
                if (not) r.skip();
                int start = r.getCursor();
                while (r.canRead() && r.peek() != ',' && r.peek() != ']') r.skip();
                String value = r.getString().substring(start, r.getCursor());
                try {
                switch (key) {
                    case "type" -> { s.type = new ResourceLocation(value).toString(); s.typeNot = not; }
                    case "tag" -> s.tags.add((not ? "!" : "") + value);
                    // Minecraft rejects a limit below 1; this stub does not.
                    case "limit" -> s.limit = Integer.parseInt(value);
                    case "distance" -> {
                        int dots = value.indexOf("..");
                        if (dots < 0) s.minDist = s.maxDist = Double.parseDouble(value);
                        else { if (dots > 0) s.minDist = Double.parseDouble(value.substring(0, dots)); if (dots + 2 < value.length()) s.maxDist = Double.parseDouble(value.substring(dots + 2)); }
                    }
                    default -> throw new CommandSyntaxException("Unknown option '" + key + "'");
                }
                } catch (IllegalArgumentException e) { throw new CommandSyntaxException("Invalid value '" + value + "' for option '" + key + "'"); }
                if (r.canRead() && r.peek() == ',') r.skip();
            }
            if (!r.canRead()) throw new CommandSyntaxException("Expected end of options");
            r.skip();
        }
        if (single && s.limit > 1) throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
        if (playersOnly && s.kind.equals("e") && !("minecraft:player".equals(s.type) && !s.typeNot)) throw new CommandSyntaxException("Only players may be affected by this command, but the provided selector includes entities");
        return s;
    }
    public List<Entity> m_121160_(CommandSourceStack source) throws CommandSyntaxException {
        List<Entity> pool = new ArrayList<>();
        // Minecraft matches a player name ignoring case and also accepts a UUID; this stub
        // compares display names exactly.
        if (name != null) { for (ServerPlayer p : source.m_81377_().m_6846_().m_11314_()) if (p.m_7755_().getString().equals(name)) pool.add(p); return pool; }
        if (kind.equals("s")) { if (source.m_81373_() != null) pool.add(source.m_81373_()); }
        else if (kind.equals("e")) pool.addAll(source.m_81372_().m_8583_());
        else pool.addAll(source.m_81377_().m_6846_().m_11314_());
        List<Entity> out = new ArrayList<>();
        // Minecraft keeps dead players in @a and @p, dropping dead entities only for @e; this stub
        // drops them for every kind but @s.
        for (Entity e : pool) if ((kind.equals("s") || e.m_6084_()) && matches(e, source)) out.add(e);
        if (kind.equals("p")) out.sort(Comparator.comparingDouble(e -> e.m_20182_().m_82557_(source.m_81371_())));
        return out.size() > limit ? new ArrayList<>(out.subList(0, limit)) : out;
    }
    private boolean matches(Entity e, CommandSourceStack source) {
        if (type != null && type.equals(String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()))) == typeNot) return false;
        for (String t : tags) if (t.startsWith("!") ? e.m_19880_().contains(t.substring(1)) : t.isEmpty() ? e.m_19880_().isEmpty() : !e.m_19880_().contains(t)) return false;
        double d = e.m_20182_().m_82554_(source.m_81371_());
        return d >= minDist && d <= maxDist;
    }
    public Entity m_121139_(CommandSourceStack source) throws CommandSyntaxException {
        List<Entity> found = m_121160_(source);
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        return found.get(0);
    }
    public List<ServerPlayer> m_121166_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : m_121160_(source)) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }
    public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = m_121166_(source);
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found.get(0);
    }
}
