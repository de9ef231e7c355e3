/*
 * Drives the whole mod through a GameHost. Each test sends /voice commands or chat lines, ticks
 * the host, and then checks the HUD lines, the chat, the Baritone lines collected in host.sent and
 * the keys held. setUp empties the microphone file and records the voice threads already alive
 * before it builds the host, so the last test can pick out the one thread this host started.
 * tearDown stops the host after every test. The thread test needs that stop to have ended its
 * thread.
 */
package com.torvovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvovo.task.Task;
import com.torvovo.task.TaskContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.GameHost;

/** The /voice commands, chat hiding, key driving and client stop through the host. */
class TorvoVoClientTest {
    /**
     * Read from the TORVOVO_MIC environment variable, which must be set or the class cannot
     * initialize. It is the same file the voice recognition tests write into.
     */
    private static final Path MIC = Path.of(System.getenv("TORVOVO_MIC"));

    private GameHost host;
    /**
     * Voice threads still alive before this test's host exists, for example ones left by hosts of
     * other test classes.
     */
    private Set<Thread> earlierVoiceThreads;

    @BeforeEach
    void setUp() throws Exception {
        // Silence, so no phrase left by another test reaches the mod.
        Files.createDirectories(MIC.getParent());
        // Writing zero bytes creates the file or truncates it.
        Files.write(MIC, new byte[0]);
        // Taken before the host is built, so the host's own voice thread is never part of this
        // snapshot.
        earlierVoiceThreads = voiceThreads();
        host = new GameHost();
    }

    @AfterEach
    void tearDown() {
        host.stop();
    }

    /**
     * Matches on the exact thread name. getAllStackTraces reports only live threads, so finished
     * ones drop out.
     */
    private static Set<Thread> voiceThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("TorvoVo-voice"))
            .collect(Collectors.toSet());
    }

    /**
     * The last count chat lines, as a view on host.chat. It throws if fewer than count lines have
     * been printed.
     */
    private List<String> lastChat(int count) {
        return host.chat.subList(host.chat.size() - count, host.chat.size());
    }

    @Test
    void voiceOffStopsTasksAutoplayAndBaritoneAndVoiceOnListensAgain() throws Exception {
        host.command("voice autoplay on");
        host.tick();
        // Turning autoplay on and ticking once lets the planner queue the two bootstrap tasks.
        assertEquals(2, host.mod.getQueueSize());
        // Past the bridge's 160 ms cooldown after the #stop that starting autoplay sent.
        Thread.sleep(170);
        // Cleared so that only what "voice off" sends is checked below.
        host.sent.clear();

        host.command("voice off");
        host.tick();
        // Voice off sends exactly one "#stop", now that the cooldown has passed.
        assertEquals(List.of("#stop"), host.sent);
        assertEquals(List.of("Listening: off | Paused: no", "Emergency: off | Lang: auto | Mode: explore",
            "Autoplay: off | Stage: bootstrap_wood", "AutoplayStatus: autoplay stopped",
            "Queue: 0 | Task: idle"), host.hud().subList(1, 6));

        // The same command with a leading slash is accepted too.
        host.command("/voice on");
        host.tick();
        assertEquals("Listening: on | Paused: no", host.hud().get(1));
        assertEquals(List.of("[TorvoVo] TorvoVo listening disabled", "[TorvoVo] TorvoVo listening enabled"), lastChat(2));
    }

    @Test
    void debugOffHidesTheHudAndDebugOnDrawsIt() throws Exception {
        host.command("voice debug off");
        host.tick();
        assertEquals(List.of(), host.hud());
        host.command("voice debug on");
        host.tick();
        // With debug on, the HUD has eleven lines.
        assertEquals(11, host.hud().size());
        assertEquals(List.of("[TorvoVo] TorvoVo HUD debug off", "[TorvoVo] TorvoVo HUD debug on"), lastChat(2));
    }

    @Test
    void langSetsTheHudLanguage() throws Exception {
        // Ends on auto, so the language is back at the value the HUD shows by default.
        for (String lang : List.of("ru", "en", "auto")) {
            host.command("voice lang " + lang);
            host.tick();
            assertEquals("Emergency: off | Lang: " + lang + " | Mode: explore", host.hud().get(2));
            assertEquals(List.of("[TorvoVo] Voice language: " + lang), lastChat(1));
        }
    }

    @Test
    void modeSetsTheHudMode() throws Exception {
        for (String mode : List.of("mine", "build", "fight", "explore")) {
            host.command("voice mode " + mode);
            host.tick();
            assertEquals("Emergency: off | Lang: auto | Mode: " + mode, host.hud().get(2));
            assertEquals(List.of("[TorvoVo] Voice mode: " + mode), lastChat(1));
        }
    }

    @Test
    void autoplayStartsAtBootstrapWoodQueuesTasksAndReportsItsStatus() throws Exception {
        host.command("voice autoplay on");
        // The chat reply comes when the command runs, before any tick.
        assertEquals(List.of("[TorvoVo] Autoplay enabled: stage planner started. Baritone=on"), lastChat(1));
        host.tick();
        assertEquals(List.of("Autoplay: on | Stage: bootstrap_wood", "AutoplayStatus: bootstrap: collecting logs",
            "Queue: 2 | Task: queued: 2"), host.hud().subList(3, 6));
        host.command("voice autoplay status");
        assertEquals(List.of("[TorvoVo] Autoplay: on stage=bootstrap_wood status=bootstrap: collecting logs"), lastChat(1));

        host.command("voice autoplay off");
        host.command("voice autoplay status");
        // Status after off still names the last stage, and the queue is already empty without a
        // tick.
        assertEquals(List.of("[TorvoVo] Autoplay disabled.",
            "[TorvoVo] Autoplay: off stage=bootstrap_wood status=autoplay stopped"), lastChat(2));
        assertEquals(0, host.mod.getQueueSize());
    }

    @Test
    void baritoneOnSendsTheQuietSetupOnceAndOffSendsStop() throws Exception {
        host.command("voice baritone on");
        // The first enable sends eleven "#set" lines and nothing else.
        assertEquals(11, host.sent.size());
        assertTrue(host.sent.stream().allMatch(line -> line.startsWith("#set ")), host.sent.toString());
        assertTrue(host.sent.contains("#set chatDebug false"));
        host.command("voice baritone status");
        host.command("voice baritone off");
        host.command("voice baritone status");

        // Status sends nothing, and off adds one "#stop", so 11 + 1 = 12 lines.
        assertEquals(12, host.sent.size());
        assertEquals("#stop", host.sent.get(11));
        assertEquals(List.of("[TorvoVo] Baritone bridge enabled (available (quiet))",
            "[TorvoVo] Baritone: ready=true driving=false state=available (quiet) cmd=none",
            "[TorvoVo] Baritone bridge disabled",
            "[TorvoVo] Baritone: ready=false driving=false state=disabled cmd=stop"), lastChat(4));
    }

    @Test
    void helpShowsFourLinesAndBareVoiceAHint() throws Exception {
        host.command("voice help");
        host.command("voice");
        // Compared against the whole chat, so help prints exactly four lines, a bare "voice"
        // prints one hint, and nothing else was printed.
        assertEquals(List.of("[TorvoVo] /voice on|off, /voice lang ru|en|auto, /voice mode explore|mine|build|fight",
            "[TorvoVo] /voice autoplay on|off|status, /voice baritone on|off|status, /voice debug on|off",
            "[TorvoVo] Emergency key: F8. Stop command: stop",
            "[TorvoVo] Autoplay voice: beat minecraft / пройди майнкрафт",
            "[TorvoVo] TorvoVo: use /voice help"), host.chat);
    }

    @Test
    void baritoneChatterIsHiddenAndOtherChatKept() {
        for (String hidden : List.of("[Baritone] Path found", "[B] Mining 12 blocks", "Baritone is not active",
            "Invalid BlockOptionalMeta: wool")) {
            // message returns false for every line that is hidden from the chat.
            assertFalse(host.message(hidden), hidden);
        }
        // These mention Baritone only inside other text, so they all reach the chat unchanged.
        List<String> kept = List.of("[TorvoVo] [Baritone] said: Path found", "<Steve> I use baritone too", "You died!");
        kept.forEach(host::message);
        assertEquals(kept, host.chat);
    }

    @Test
    void aTasksKeysReachTheBindingsUntilControlStopsOrBaritoneDrives() throws Exception {
        // A task that never ends and presses forward and sprint on every tick, so any release seen
        // below comes from the mod.
        host.mod.enqueueTask(new Task() {
            public void start(TaskContext context) {
            }

            public void tick(TaskContext context) {
                context.controls().forward = true;
                context.controls().sprint = true;
            }

            public boolean isDone() {
                return false;
            }

            public boolean isFailed() {
                return false;
            }

            public String getStatus() {
                return "holding";
            }

            public void cancel() {
            }
        });
        host.tick();
        assertEquals(List.of("forward", "sprint"), host.pressedKeys());

        // Emergency releases the task's keys, and toggling it back restores them on the next tick.
        host.mod.toggleEmergency();
        host.tick();
        assertEquals(List.of(), host.pressedKeys());
        host.mod.toggleEmergency();
        host.tick();
        assertEquals(List.of("forward", "sprint"), host.pressedKeys());

        // With field_1687 cleared, no key is held. It is restored to host.world before going on.
        host.client.field_1687 = null;
        host.tick();
        assertEquals(List.of(), host.pressedKeys());
        host.client.field_1687 = host.world;

        // Baritone drives: keys released once, then whatever Baritone holds is left alone.
        host.mod.getBaritoneBridge().keepDriving(5000);
        host.tick();
        assertEquals(List.of(), host.pressedKeys());
        // A key set directly while Baritone drives is left pressed, not overwritten by the task.
        host.client.field_1690.field_1903.method_23481(true);
        host.tick();
        assertEquals(List.of("jump"), host.pressedKeys());
        // Stopping the bridge ends the driving window, so the task's keys come back on the next
        // tick.
        host.mod.getBaritoneBridge().stop();
        host.tick();
        assertEquals(List.of("forward", "sprint"), host.pressedKeys());

        // Voice off also releases everything.
        host.command("voice off");
        host.tick();
        assertEquals(List.of(), host.pressedKeys());
    }

    @Test
    void clientStoppingEndsTheVoiceThread() throws Exception {
        Set<Thread> ours = voiceThreads();
        ours.removeAll(earlierVoiceThreads);
        // The difference from the earlier snapshot is exactly one thread, started by this test's
        // host.
        assertEquals(1, ours.size());
        host.stop();
        // Checked right after stop, so stop must have waited for the thread to end.
        assertFalse(ours.iterator().next().isAlive());
    }
}
