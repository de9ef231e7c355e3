/*
 * A GameHost is built on a fresh temporary game directory while its stderr output is captured. The
 * test then checks that both language model folders were filled, that the startup and
 * initialization messages were logged, and, after one tick, the listening, command and microphone
 * HUD lines and the /voice command result. The host is stopped in the finally block whatever
 * fails.
 */
package com.torvovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import example.GameHost;

/** The host loads the mod as Fabric does (fabric.mod.json's client entrypoint, torvovo.mixins.json, command registration). */
class ModLoadTest {
    @TempDir
    Path gameDir;

    @Test
    void loadExtractsTheModelsStartsTheRecognizerAndRegistersVoice() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Only construction is captured; stderr is restored in finally, so later output and
        // failures still appear.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        GameHost host;
        try {
            host = new GameHost(gameDir);
        } finally {
            System.setErr(err);
        }
        try {
            for (String lang : new String[] {"ru", "en"}) {
                try (Stream<Path> files = Files.list(gameDir.resolve("config/torvovo/models/" + lang))) {
                    // Each model folder must contain at least one entry.
                    assertTrue(files.findAny().isPresent(), lang);
                }
            }
            assertTrue(log.toString(StandardCharsets.UTF_8).contains("Voice recognition started"), log.toString(StandardCharsets.UTF_8));
            assertTrue(log.toString(StandardCharsets.UTF_8).contains("TorvoVo initialized. Emergency toggle: F8. Baritone=available"));
            host.tick();
            // A recognizer that failed to start would leave listening off and its error on the Command line.
            assertEquals("Listening: on | Paused: no", host.hud().get(1));
            assertEquals("Command: ", host.hud().get(8));
            // The threshold field must still show the 0.0060 minimum after one tick.
            assertTrue(host.hud().get(10).matches("Mic: \\d\\.\\d{4} \\| VAD: 0\\.0060 \\| Conf: 0\\.00"), host.hud().get(10));
            // The test expects /voice to return 1.
            assertEquals(1, host.command("/voice"));
        } finally {
            host.stop();
        }
    }
}
