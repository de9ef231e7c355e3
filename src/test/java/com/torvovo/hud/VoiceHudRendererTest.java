/*
 * Checks the HUD for one tick of a host game with a silent microphone, Baritone off, the mod
 * paused, emergency on and two unsupported tasks queued. The eleven expected lines reflect each of
 * those states, and the last three fill calls draw the meter.
 */
package com.torvovo.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torvovo.task.impl.UnsupportedTask;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import example.GameHost;

class VoiceHudRendererTest {
    /**
     * Read when the class loads; Path.of throws if TORVOVO_MIC is unset, so every test here fails
     * before running.
     */
    private static final Path MIC = Path.of(System.getenv("TORVOVO_MIC"));

    private GameHost host;

    @AfterEach
    void tearDown() {
        host.stop();
    }

    @Test
    void drawsElevenLinesAndTheMeterWithCurrentValues() throws Exception {
        // A silent microphone: energy 0, threshold at its 0.006 floor.
        Files.createDirectories(MIC.getParent());
        // Written before the host is built, so its first tick reads no samples and shows Mic
        // 0.0000 and VAD 0.0060.
        Files.write(MIC, new byte[0]);
        host = new GameHost();
        host.command("voice baritone off");
        host.mod.setPaused(true);
        host.mod.toggleEmergency();
        host.mod.enqueueTasks(List.of(new UnsupportedTask("a"), new UnsupportedTask("b")));
        host.tick();

        assertEquals(List.of("TorvoVo",
            "Listening: on | Paused: yes",
            "Emergency: on | Lang: auto | Mode: explore",
            "Autoplay: off | Stage: bootstrap_wood",
            "AutoplayStatus: idle",
            "Queue: 2 | Task: queued: 2",
            "Baritone: off | disabled",
            "Phrase(auto): ",
            "Command: ",
            "BariCmd: stop",
            "Mic: 0.0000 | VAD: 0.0060 | Conf: 0.00"), host.hud());
        // The meter under the last line: its track, an empty energy bar, the threshold marker at 0.006 * 3000 = 18 px.
        List<String> draws = host.frame.draws;
        // The second fill runs from x 8 to 8, a zero-width bar for energy 0. The marker spans 8 +
        // 18 - 1 = 25 to 8 + 18 + 1 = 27.
        assertEquals(List.of("fill 8,120 128,126 aa202020", "fill 8,120 8,126 aa3ccb8d", "fill 25,119 27,127 aaffdd66"),
            draws.subList(draws.size() - 3, draws.size()));
    }
}
