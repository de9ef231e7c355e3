// Stand-in for Brigadier's CommandSyntaxException: an unknown or incomplete command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Real Brigadier builds this from an exception type and a Message.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
