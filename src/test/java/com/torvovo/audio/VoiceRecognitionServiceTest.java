/*
 * Runs VoiceRecognitionService on a microphone file and a transcript file written by speak, with
 * empty model folders in a temp directory. start builds the service in AUTO language mode with a
 * given listening switch and a queue that collects final results. Its command score is 1.0 for
 * exactly "stop" and 0.0 for anything else. nextFinal polls that queue with a timeout. tearDown
 * closes the service and writes empty audio, so later tests start from silence.
 */
package com.torvovo.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import example.GameHost;

class VoiceRecognitionServiceTest
{
    /**
     * The same TORVOVO_MIC file the client tests empty before each host starts.
     */
    private static final Path MIC = Path.of(System.getenv("TORVOVO_MIC"));

    @TempDir
    Path models;

    private final BlockingQueue<RecognitionResult> finals = new LinkedBlockingQueue<>();
    private VoiceRecognitionService service;

    /** Writes one loud second per transcript line, each after half a second of quiet, for the microphone stand-in. */
    static void speak(String... lines) throws IOException
    {
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        for (String ignored : lines)
        {
            // 16000 zero bytes are 8000 silent 16-bit samples.
            audio.write(new byte[16000]);
            for (int i = 0; i < 16000; i++)
            {
                // A sine wave with a peak of 8000.
                int sample = (int) (8000 * Math.sin(i * 0.2));
                // write(int) keeps only the low 8 bits, so the low byte goes first and the high
                // byte second: 16-bit little-endian samples.
                audio.write(sample);
                audio.write(sample >> 8);
            }
        }
        Files.createDirectories(MIC.getParent());
        Files.write(MIC, audio.toByteArray());
        // One transcript line per utterance, each ending in a newline. With no lines, the file is
        // empty.
        Files.writeString(MIC.resolveSibling("speech.txt"), lines.length == 0 ? "" : String.join("\n", lines) + "\n");
    }

    @AfterEach
    void tearDown() throws IOException
    {
        if (service != null)
        {
            service.close();
        }
        // speak with no lines empties both files.
        speak();
    }

    private void start(String enFolder, BooleanSupplier listening) throws Exception
    {
        Files.createDirectories(models.resolve("ru"));
        Files.createDirectories(models.resolve("en"));
        // ru is always a created folder. The en folder is named by the caller, so a name like
        // "missing" makes start fail.
        service = new VoiceRecognitionService(new ModelPaths(models.resolve("ru"), models.resolve(enFolder)), () -> LanguageMode.AUTO,
            listening, finals::add, partial -> { }, text -> text.equals("stop") ? 1.0D : 0.0D, LoggerFactory.getLogger("test"));
        service.start();
    }

    private String nextFinal(long millis) throws InterruptedException
    {
        RecognitionResult result = finals.poll(millis, TimeUnit.MILLISECONDS);
        // null when nothing arrives in time, otherwise "language: text confidence".
        return result == null ? null : result.language() + ": " + result.text() + " " + result.confidence();
    }

    @Test
    void aSpokenCommandQueuesItsTaskThroughTheMod() throws Exception
    {
        speak("mine stone three");
        GameHost host = new GameHost();
        try
        {
            // Up to 200 ticks, 10 ms apart, until the Queue line names stone.
            for (int i = 0; i < 200 && host.hud().stream().noneMatch(line -> line.startsWith("Queue: ") && line.contains("stone")); i++)
            {
                host.tick();
                Thread.sleep(10);
            }
            assertTrue(host.hud().contains("Phrase(en): mine stone three"), host.hud().toString());
            assertTrue(host.hud().stream().anyMatch(line -> line.startsWith("Command: mine")), host.hud().toString());
            assertTrue(host.hud().stream().anyMatch(line -> line.startsWith("Queue: ") && line.contains("stone")), host.hud().toString());
        }
        finally
        {
            host.stop();
        }
    }

    @Test
    void autoKeepsTheResultWithHigherConfidencePlusCommandScore() throws Exception
    {
        speak("mine stone three", "добудь камень", "стоп stop");
        start("en", () -> true);

        // Each utterance yields one final result, taken from the transcript line in order.
        assertEquals("en: mine stone three 1.0", nextFinal(5000));
        assertEquals("ru: добудь камень 1.0", nextFinal(5000));
        // Both hear one of two words (confidence 0.5 each): the command score decides.
        assertEquals("en: stop 0.5", nextFinal(5000));
    }

    @Test
    void nothingIsFedWhileListeningIsOff() throws Exception
    {
        speak("stop", "mine stone");
        // Listening comes on only once the first loud second has been measured and has passed.
        int[] phase = new int[1];
        start("en", () ->
        {
            double energy = service.getLastEnergy();
            if (phase[0] == 0 && energy > 0.1D || phase[0] == 1 && energy == 0.0D)
            {
                phase[0]++;
            }
            return phase[0] == 2;
        });

        // The recognizers never heard the first utterance, so the second one takes the transcript's first line.
        assertEquals("en: stop 1.0", nextFinal(5000));
        // No second final result arrives within 500 ms.
        assertNull(nextFinal(500));
    }

    @Test
    void startFailsOnAMissingModelFolder()
    {
        // start throws an IOException whose message names the missing folder.
        Exception failure = assertThrows(IOException.class, () -> start("missing", () -> true));
        assertTrue(failure.getMessage().contains("missing"), failure.getMessage());
    }
}
