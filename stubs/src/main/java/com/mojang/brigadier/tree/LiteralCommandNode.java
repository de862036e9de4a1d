// Stand-in for Brigadier's LiteralCommandNode: a fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) { super(command, requirement, redirect); this.literal = literal; }
    public String getName() { return literal; }
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        String s = reader.getString(); int at = reader.getCursor(), end = at + literal.length();
        // Unlike Brigadier, the error carries only this message, not the input and cursor
        // position.
        if (!s.startsWith(literal, at) || end < s.length() && s.charAt(end) != ' ') throw new CommandSyntaxException("Expected literal " + literal);
        reader.setCursor(end);
    }
}
