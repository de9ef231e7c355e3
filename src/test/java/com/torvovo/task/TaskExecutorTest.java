/*
 * Exercises TaskExecutor with fake tasks that log every start, tick and cancel call. The runs
 * check that one task runs at a time in FIFO order, that clear cancels the running task and the
 * queued ones, and that a task failing in start is ticked once, then cancelled and replaced. Each
 * test compares the shared log with an exact sequence, so any change in call order breaks it.
 */
package com.torvovo.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvovo.control.ControlState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TaskExecutorTest {
    /**
     * Shared by every fake task in one test; JUnit makes a new instance for each test, so the log
     * starts empty.
     */
    private final List<String> log = new ArrayList<>();
    private final TaskExecutor executor = new TaskExecutor();
    private final ControlState controls = new ControlState();
    private class_310 client;

    @BeforeEach
    void setUp() {
        // A fresh client for each test, with field_1687 and field_1724 filled in before the
        // executor first ticks.
        client = new class_310();
        client.field_1687 = new class_638();
        client.field_1724 = new class_746(client.field_1687, 0, 64, 0);
    }

    /** Logs each call; fails in start when asked, else is done after the given number of ticks. */
    private Task task(String name, boolean failInStart, int ticksToDone) {
        return new Task() {
            private int ticks;
            private boolean failed;

            public void start(TaskContext context) {
                log.add("start " + name);
                // The failure is set inside start, so the executor can only see it after start
                // returns.
                failed = failInStart;
            }

            public void tick(TaskContext context) {
                log.add("tick " + name);
                ticks++;
            }

            public boolean isDone() {
                // Done once tick has run ticksToDone times; with 0 it would count as done before
                // any tick.
                return ticks >= ticksToDone;
            }

            public boolean isFailed() {
                return failed;
            }

            public String getStatus() {
                return name + (failed ? " failed" : "");
            }

            public void cancel() {
                log.add("cancel " + name);
            }
        };
    }

    @Test
    void runsOneTaskAtATimeInFifoOrder() {
        executor.enqueueAll(List.of(task("a", false, 2), task("b", false, 1)));
        executor.tick(client, controls);
        // The first executor tick both starts and ticks a, and b stays queued, so the queue size
        // is 1.
        assertEquals(List.of("start a", "tick a"), log);
        assertEquals(1, executor.getQueueSize());
        executor.tick(client, controls);
        executor.tick(client, controls);
        // Over the next two ticks, a gets its second tick and is cancelled, and b runs its one
        // tick and is cancelled. Cancel therefore also runs when a task completes, not only on
        // clear.
        assertEquals(List.of("start a", "tick a", "tick a", "cancel a", "start b", "tick b", "cancel b"), log);
        assertTrue(executor.isIdle());
    }

    @Test
    void clearCancelsTheCurrentAndEveryQueuedTask() {
        executor.enqueueAll(List.of(task("a", false, 9), task("b", false, 9), task("c", false, 9)));
        executor.tick(client, controls);
        executor.clear();
        executor.tick(client, controls);
        // clear cancels a, then b and c in queue order without starting them. The tick after clear
        // logs nothing.
        assertEquals(List.of("start a", "tick a", "cancel a", "cancel b", "cancel c"), log);
        assertEquals("idle", executor.getStatus());
    }

    @Test
    void aTaskThatFailsInStartIsRemovedAndTheNextRuns() {
        executor.enqueueAll(List.of(task("f", true, 9), task("b", false, 9)));
        executor.tick(client, controls);
        // After the first tick, f has already been ticked and dropped, so the status reports only
        // the one queued task.
        assertEquals("queued: 1", executor.getStatus());
        executor.tick(client, controls);
        assertEquals(List.of("start f", "tick f", "cancel f", "start b", "tick b"), log);
        // The status of b is its bare name, since b never failed.
        assertEquals("b", executor.getStatus());
    }
}
