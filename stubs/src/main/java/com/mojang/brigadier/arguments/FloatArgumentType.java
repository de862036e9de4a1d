// Stand-in for Brigadier's FloatArgumentType: a float within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class FloatArgumentType implements ArgumentType<Float> {
    /**
     * The bounds serve parse only; there is no getMinimum or getMaximum, which Brigadier's class
     * has.
     */
    private final float min, max;
    private FloatArgumentType(float min, float max) { this.min = min; this.max = max; }
    public static FloatArgumentType floatArg() { return floatArg(-Float.MAX_VALUE, Float.MAX_VALUE); }
    public static FloatArgumentType floatArg(float min) { return floatArg(min, Float.MAX_VALUE); }
    public static FloatArgumentType floatArg(float min, float max) { return new FloatArgumentType(min, max); }
    public static float getFloat(CommandContext<?> context, String name) { return context.getArgument(name, Float.class); }
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor(); float v = reader.readFloat();
        if (v < min) { reader.setCursor(start); throw new CommandSyntaxException("Float must not be less than " + min + ", found " + v); }
        if (v > max) { reader.setCursor(start); throw new CommandSyntaxException("Float must not be more than " + max + ", found " + v); }
        return v;
    }
}
