// Stand-in for Minecraft's Commands: the server's dispatcher, prefixed command runs, and the vanilla commands the mod and the start use.
package net.minecraft.commands;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public Commands() { registerVanilla(); }
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }
    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }
    /**
     * Unlike Minecraft with Forge, no CommandEvent is posted, and syntax errors show only the
     * message, not the marked input excerpt.
     */
    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try { return dispatcher.execute(line, source); }
        catch (CommandSyntaxException e) { source.m_81352_(Component.m_237113_(e.getMessage())); }
        catch (Exception e) { LogUtils.getLogger().error("Command exception: /{}", line, e); source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command")); }
        return 0;
    }
    private static final ArgumentType<ResourceLocation> ID = r -> {
        int start = r.getCursor();
        while (r.canRead() && "abcdefghijklmnopqrstuvwxyz0123456789_.-:/".indexOf(r.peek()) >= 0) r.skip();
        ResourceLocation id = ResourceLocation.m_135820_(r.getString().substring(start, r.getCursor()));
        if (id == null || r.getCursor() == start) { r.setCursor(start); throw new CommandSyntaxException("Invalid ID"); }
        return id;
    };
    /**
     * Minecraft also accepts ^ local coordinates and adds 0.5 to whole absolute x and z values;
     * this stub reads only absolute and ~ relative numbers, uncentered.
     */
    private static final ArgumentType<double[]> POS = r -> {
        double[] v = new double[6];
        for (int i = 0; i < 3; i++) {
            if (i > 0) { if (!r.canRead() || r.peek() != ' ') throw new CommandSyntaxException("Incomplete (expected 3 coordinates)"); r.skip(); }
            if (r.canRead() && r.peek() == '~') { r.skip(); v[i + 3] = 1; if (!r.canRead() || r.peek() == ' ') continue; }
            v[i] = r.readDouble();
        }
        return v;
    };
    private static Vec3 pos(CommandContext<CommandSourceStack> c, String name) {
        double[] v = c.getArgument(name, double[].class); Vec3 s = c.getSource().m_81371_();
        return new Vec3(v[0] + v[3] * s.f_82479_, v[1] + v[4] * s.f_82480_, v[2] + v[5] * s.f_82481_);
    }
    /**
     * Minecraft rejects text that is not valid JSON and keeps styles and other component kinds;
     * this stub falls back to literal text and reads only text, translate and extra.
     */
    private static Component text(String json) {
        try { return text(JsonParser.parseString(json)); } catch (RuntimeException e) { return Component.m_237113_(json); }
    }
    private static MutableComponent text(JsonElement j) {
        if (j.isJsonPrimitive()) return Component.m_237113_(j.getAsString());
        MutableComponent out = Component.m_237119_();
        if (j.isJsonArray()) { for (JsonElement e : j.getAsJsonArray()) out.m_7220_(text(e)); return out; }
        var o = j.getAsJsonObject();
        if (o.has("text")) out.m_7220_(Component.m_237113_(o.get("text").getAsString()));
        if (o.has("translate")) out.m_7220_(Component.m_237115_(o.get("translate").getAsString()));
        if (o.has("extra")) out.m_7220_(text(o.get("extra")));
        return out;
    }
    private static String name(Entity e) { return e.m_7755_().getString(); }
    private static String many(Collection<?> all, String one, String count) { return all.size() == 1 ? one : count; }
    private static String num(double d) { return String.format(Locale.ROOT, "%f", d); }
    private void registerVanilla() {
        dispatcher.register(m_82127_("title").requires(s -> s.m_6761_(2)).then(m_82129_("targets", EntityArgument.m_91470_())
            .then(title("actionbar")).then(title("title")).then(title("subtitle"))));
        dispatcher.register(m_82127_("effect").requires(s -> s.m_6761_(2)).then(m_82127_("give").then(m_82129_("targets", EntityArgument.m_91460_()).then(m_82129_("effect", ID)
            .executes(c -> effect(c, 30, 0, false))
            .then(m_82129_("seconds", IntegerArgumentType.integer(1, 1000000)).executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"), 0, false))
                .then(m_82129_("amplifier", IntegerArgumentType.integer(0, 255)).executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"), IntegerArgumentType.getInteger(c, "amplifier"), false))
                    .then(m_82129_("hideParticles", BoolArgumentType.bool()).executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"), IntegerArgumentType.getInteger(c, "amplifier"), BoolArgumentType.getBool(c, "hideParticles"))))))))));
        dispatcher.register(m_82127_("kill").requires(s -> s.m_6761_(2)).executes(c -> kill(c.getSource(), List.of(c.getSource().m_81373_())))
            .then(m_82129_("targets", EntityArgument.m_91460_()).executes(c -> kill(c.getSource(), EntityArgument.m_91461_(c, "targets")))));
        dispatcher.register(m_82127_("summon").requires(s -> s.m_6761_(2)).then(m_82129_("entity", ID).executes(c -> summon(c, c.getSource().m_81371_()))
            .then(m_82129_("pos", POS).executes(c -> summon(c, pos(c, "pos"))))));
        dispatcher.register(m_82127_("tp").requires(s -> s.m_6761_(2))
            .then(m_82129_("location", POS).executes(c -> tp(c, List.of(c.getSource().m_81373_()), pos(c, "location"))))
            .then(m_82129_("destination", EntityArgument.m_91449_()).executes(c -> tp(c, List.of(c.getSource().m_81373_()), EntityArgument.m_91452_(c, "destination").m_20182_())))
            .then(m_82129_("targets", EntityArgument.m_91460_())
                .then(m_82129_("location", POS).executes(c -> tp(c, EntityArgument.m_91461_(c, "targets"), pos(c, "location"))))
                .then(m_82129_("destination", EntityArgument.m_91449_()).executes(c -> tp(c, EntityArgument.m_91461_(c, "targets"), EntityArgument.m_91452_(c, "destination").m_20182_())))));
        // Minecraft also accepts an at location form and a from cause after by; this stub does
        // not.
        dispatcher.register(m_82127_("damage").requires(s -> s.m_6761_(2)).then(m_82129_("target", EntityArgument.m_91449_()).then(m_82129_("amount", FloatArgumentType.floatArg(0))
            .executes(c -> damage(c, null, null))
            .then(m_82129_("damageType", ID).executes(c -> damage(c, c.getArgument("damageType", ResourceLocation.class), null))
                .then(m_82127_("by").then(m_82129_("entity", EntityArgument.m_91449_()).executes(c -> damage(c, c.getArgument("damageType", ResourceLocation.class), EntityArgument.m_91452_(c, "entity")))))))));
        dispatcher.register(m_82127_("data").requires(s -> s.m_6761_(2)).then(m_82127_("get").then(m_82127_("entity").then(m_82129_("target", EntityArgument.m_91449_())
            .executes(c -> data(c, null))
            .then(m_82129_("path", StringArgumentType.greedyString()).executes(c -> data(c, StringArgumentType.getString(c, "path"))))))));
        // Only doMobSpawning is offered, read from and written to a field on the level; Minecraft
        // exposes every game rule.
        dispatcher.register(m_82127_("gamerule").requires(s -> s.m_6761_(2)).then(m_82127_("doMobSpawning")
            .executes(c -> gamerule(c, "currently", c.getSource().m_81372_().doMobSpawning))
            .then(m_82129_("value", BoolArgumentType.bool()).executes(c -> gamerule(c, "now", c.getSource().m_81372_().doMobSpawning = BoolArgumentType.getBool(c, "value"))))));
        dispatcher.register(m_82127_("stop").requires(s -> s.m_6761_(4)).executes(c -> {
            c.getSource().m_288197_(() -> Component.m_237113_("Stopping the server"), true);
            c.getSource().m_81377_().m_7570_(false);
            return 1;
        }));
    }
    private static LiteralArgumentBuilder<CommandSourceStack> title(String kind) {
        return m_82127_(kind).then(m_82129_("title", StringArgumentType.greedyString()).executes(c -> {
            Collection<ServerPlayer> targets = EntityArgument.m_91477_(c, "targets");
            Component t = text(StringArgumentType.getString(c, "title"));
            boolean bar = kind.equals("actionbar");
            // Minecraft sends title packets to the client; this stub sends a system message,
            // prefixed with the kind unless it is an action bar, which goes to the overlay.
            for (ServerPlayer p : targets) p.m_5661_(bar ? t : Component.m_237113_("[" + kind + "] ").m_7220_(t), bar);
            String msg = "Showing new " + (bar ? "actionbar title" : kind) + " for " + many(targets, name(targets.iterator().next()), targets.size() + " players");
            c.getSource().m_288197_(() -> Component.m_237113_(msg), true);
            return targets.size();
        }));
    }
    private static int effect(CommandContext<CommandSourceStack> c, int seconds, int amplifier, boolean hide) throws CommandSyntaxException {
        ResourceLocation id = c.getArgument("effect", ResourceLocation.class);
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (effect == null) throw new CommandSyntaxException("Unknown effect: " + id);
        Collection<? extends Entity> targets = EntityArgument.m_91461_(c, "targets");
        int n = 0;
        // Minecraft treats the seconds of an instant effect as ticks and defaults those to 1; this
        // stub always multiplies by 20, and its message names the effect by id rather than display
        // name.
        for (Entity e : targets) if (e instanceof LivingEntity l && l.m_7292_(new MobEffectInstance(effect, seconds * 20, amplifier, false, !hide))) n++;
        if (n == 0) throw new CommandSyntaxException("Unable to apply this effect (target is either immune to effects, or has something stronger)");
        String msg = "Applied effect " + id + " to " + many(targets, name(targets.iterator().next()), n + " targets");
        c.getSource().m_288197_(() -> Component.m_237113_(msg), true);
        return n;
    }
    private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
        for (Entity e : targets) e.m_6074_();
        String msg = "Killed " + many(targets, name(targets.iterator().next()), targets.size() + " entities");
        source.m_288197_(() -> Component.m_237113_(msg), true);
        return targets.size();
    }
    private static int summon(CommandContext<CommandSourceStack> c, Vec3 at) throws CommandSyntaxException {
        ResourceLocation id = c.getArgument("entity", ResourceLocation.class);
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) throw new CommandSyntaxException("Can't find element '" + id + "' of type 'minecraft:entity_type'");
        ServerLevel level = c.getSource().m_81372_();
        // Minecraft also takes NBT, rejects positions outside the world and runs finalizeSpawn on
        // mobs; this stub does none of these.
        Entity e = type.m_20615_(level);
        if (e == null) throw new CommandSyntaxException("Unable to summon entity");
        e.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        if (!level.m_7967_(e)) throw new CommandSyntaxException("Unable to summon entity due to duplicate UUIDs");
        c.getSource().m_288197_(() -> Component.m_237113_("Summoned new " + name(e)), true);
        return 1;
    }
    private static int tp(CommandContext<CommandSourceStack> c, Collection<? extends Entity> targets, Vec3 to) {
        for (Entity e : targets) e.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        String msg = "Teleported " + many(targets, name(targets.iterator().next()), targets.size() + " entities") + " to " + num(to.f_82479_) + ", " + num(to.f_82480_) + ", " + num(to.f_82481_);
        c.getSource().m_288197_(() -> Component.m_237113_(msg), true);
        return targets.size();
    }
    private static int damage(CommandContext<CommandSourceStack> c, ResourceLocation type, Entity by) throws CommandSyntaxException {
        Entity target = EntityArgument.m_91452_(c, "target");
        float amount = FloatArgumentType.getFloat(c, "amount");
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, type != null ? type : new ResourceLocation("generic"));
        if (!DamageTypes.TYPES.containsKey(key)) throw new CommandSyntaxException("Can't find element '" + type + "' of type 'minecraft:damage_type'");
        if (!target.m_6469_(target.m_269291_().source(key, by, by), amount)) throw new CommandSyntaxException("Target either cannot take damage or is invulnerable to that damage");
        c.getSource().m_288197_(() -> Component.m_237113_("Applied " + amount + " damage to " + name(target)), true);
        return 1;
    }
    private static int gamerule(CommandContext<CommandSourceStack> c, String when, boolean value) {
        c.getSource().m_288197_(() -> Component.m_237113_("Gamerule doMobSpawning is " + when + " set to: " + value), true);
        return value ? 1 : 0;
    }
    /**
     * Minecraft's path also allows quoted keys, compound filters and negative indices, and the
     * command returns a number from the found tag (numeric value, size or length); this stub
     * returns 1.
     */
    private static int data(CommandContext<CommandSourceStack> c, String path) throws CommandSyntaxException {
        Entity target = EntityArgument.m_91452_(c, "target");
        Tag tag = target.m_20240_(new CompoundTag());
        if (path != null) for (String part : path.trim().split("\\.")) {
            int br = part.indexOf('[');
            String key = br < 0 ? part : part.substring(0, br);
            if (!key.isEmpty()) tag = tag instanceof CompoundTag ct ? ct.m_128423_(key) : null;
            for (int i = br; i >= 0 && tag != null; i = part.indexOf('[', i + 1)) {
                int end = part.indexOf(']', i), idx = end < 0 ? -1 : Integer.parseInt(part.substring(i + 1, end).trim());
                tag = tag instanceof ListTag l && idx >= 0 && idx < l.size() ? l.get(idx) : null;
            }
            if (tag == null) throw new CommandSyntaxException("Found no elements matching " + path.trim());
        }
        String msg = name(target) + " has the following entity data: " + tag;
        c.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        return 1;
    }
}
