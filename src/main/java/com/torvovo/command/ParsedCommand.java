/*
 * Pairs a readable description of a recognized command with the action that carries it out on a
 * TorvoVoClient. of rejects null arguments, and unknown builds a command whose description holds
 * the raw phrase and whose action does nothing.
 */
package com.torvovo.command;

import com.torvovo.TorvoVoClient;

import java.util.Objects;
import java.util.function.Consumer;

public final class ParsedCommand {
    private final String interpreted;
    private final Consumer<TorvoVoClient> action;

    private ParsedCommand(String interpreted, Consumer<TorvoVoClient> action) {
        this.interpreted = interpreted;
        this.action = action;
    }

    public static ParsedCommand of(String interpreted, Consumer<TorvoVoClient> action) {
        return new ParsedCommand(Objects.requireNonNull(interpreted), Objects.requireNonNull(action));
    }

    public static ParsedCommand unknown(String phrase) {
        return new ParsedCommand("unrecognized: " + phrase, client -> {
            // Unknown commands are intentionally ignored.
        });
    }

    public String interpreted() {
        return interpreted;
    }

    /**
     * Any exception thrown by the action propagates to the caller.
     */
    public void execute(TorvoVoClient client) {
        action.accept(client);
    }
}
