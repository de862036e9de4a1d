// Stand-in for Brigadier's StringReader: a cursor over command text.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;
    public StringReader(String string) { this.string = string; }
    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }
    public void skipWhitespace() { while (canRead() && Character.isWhitespace(peek())) skip(); }
    public static boolean isAllowedInUnquotedString(char c) { return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+'; }
    public String readUnquotedString() { int start = cursor; while (canRead() && isAllowedInUnquotedString(peek())) skip(); return string.substring(start, cursor); }
    /**
     * This stub keeps any character that follows a backslash. Brigadier accepts only the quote or
     * a backslash there and throws on others. Brigadier also returns an empty string at end of
     * input, where this read() throws.
     */
    public String readQuotedString() throws CommandSyntaxException {
        char quote = read(); StringBuilder b = new StringBuilder();
        while (canRead()) { char c = read(); if (c == quote) return b.toString(); b.append(c == '\\' && canRead() ? read() : c); }
        throw new CommandSyntaxException("Unclosed quoted string");
    }
    public String readString() throws CommandSyntaxException { return canRead() && (peek() == '"' || peek() == '\'') ? readQuotedString() : readUnquotedString(); }
    private String readNumber() { int start = cursor; while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-')) skip(); return string.substring(start, cursor); }
    public int readInt() throws CommandSyntaxException { int start = cursor; String n = readNumber(); try { return Integer.parseInt(n); } catch (NumberFormatException e) { cursor = start; throw new CommandSyntaxException(n.isEmpty() ? "Expected integer" : "Invalid integer '" + n + "'"); } }
    public double readDouble() throws CommandSyntaxException { int start = cursor; String n = readNumber(); try { return Double.parseDouble(n); } catch (NumberFormatException e) { cursor = start; throw new CommandSyntaxException(n.isEmpty() ? "Expected double" : "Invalid double '" + n + "'"); } }
    public float readFloat() throws CommandSyntaxException { return (float) readDouble(); }
    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor; String v = readString();
        if (v.equals("true") || v.equals("false")) return v.equals("true");
        cursor = start; throw new CommandSyntaxException(v.isEmpty() ? "Expected bool" : "Invalid bool, expected true or false but found '" + v + "'");
    }
}
