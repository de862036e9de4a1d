// Stand-in for Brigadier's CommandSyntaxException: a command error with its message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * getMessage is the bare text here; Brigadier appends the cursor position.
     */
    public CommandSyntaxException(String message) { super(message, null, false, false); }
}
