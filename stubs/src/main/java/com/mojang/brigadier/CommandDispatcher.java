// Stand-in for Brigadier's CommandDispatcher: registers command trees (same literals merge) and runs command strings.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();
    public RootCommandNode<S> getRoot() { return root; }
    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) { LiteralCommandNode<S> node = command.build(); root.addChild(node); return (LiteralCommandNode<S>) root.getChild(node.getName()); }
    public int execute(String input, S source) throws CommandSyntaxException {
        Object[] best = {null, -1};
        Found<S> context = walk(root, new StringReader(input), new HashMap<>(), source, best);
        if (context == null) throw best[0] != null ? (CommandSyntaxException) best[0] : new CommandSyntaxException("Unknown or incomplete command");
        return context.command.run(context);
    }
    private Found<S> walk(CommandNode<S> node, StringReader reader, Map<String, Object> args, S source, Object[] best) {
        if (!reader.canRead() && node.getCommand() != null) return new Found<>(source, reader.getString(), args, node.getCommand());
        if (node != root) {
            if (!reader.canRead()) { fail(best, reader.getCursor(), "Unknown or incomplete command, see below for error: " + reader.getString() + "<--[HERE]"); return null; }
            reader.skip();
        }
        // A redirect here only swaps in the target's children and keeps the same source, while
        // Brigadier can also apply a redirect modifier or fork.
        CommandNode<S> from = node.getRedirect() != null ? node.getRedirect() : node;
        List<CommandNode<S>> children = new ArrayList<>();
        for (CommandNode<S> c : from.getChildren()) if (c instanceof LiteralCommandNode) children.add(c);
        for (CommandNode<S> c : from.getChildren()) if (!(c instanceof LiteralCommandNode)) children.add(c);
        int start = reader.getCursor();
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> a = new HashMap<>(args);
            try { child.parse(reader, a); } catch (CommandSyntaxException e) { if (!(child instanceof LiteralCommandNode)) fail(best, reader.getCursor() + 1, e); continue; }
            if (reader.canRead() && reader.peek() != ' ') { fail(best, reader.getCursor(), "Expected whitespace to end one argument, but found trailing data: " + reader.getString().substring(0, reader.getCursor()) + "<--[HERE]"); continue; }
            Found<S> found = walk(child, reader, a, source, best);
            if (found != null) return found;
        }
        fail(best, start, "Unknown or incomplete command, see below for error: " + reader.getString() + "<--[HERE]");
        return null;
    }
    private static void fail(Object[] best, int at, Object error) {
        if (at > (int) best[1]) { best[0] = error instanceof CommandSyntaxException e ? e : new CommandSyntaxException((String) error); best[1] = at; }
    }
    private static class Found<S> extends CommandContext<S> {
        private final Command<S> command;
        Found(S source, String input, Map<String, Object> arguments, Command<S> command) { super(source, input, arguments); this.command = command; }
    }
}
