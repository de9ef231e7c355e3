/*
 * Runs queued tasks one at a time, advancing once per tick call. Each call first clears the shared
 * ControlState, so a task must set its flags again every tick or they lapse. It then pulls the
 * next task if none is active, starts it and ticks it in the same call. A task leaves the active
 * slot after reporting done or failed, once its cancel hook has run.
 */
package com.torvovo.task;

import com.torvovo.control.ControlState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.class_310;

public final class TaskExecutor {
    private final Deque<Task> queue = new ArrayDeque<>();
    private Task current;
    private String lastStatus = "idle";

    public void enqueue(Task task) {
        if (task != null) {
            queue.offer(task);
        }
    }

    public void enqueueAll(List<Task> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        tasks.forEach(this::enqueue);
    }

    public void clear() {
        if (current != null) {
            current.cancel();
            current = null;
        }
        for (Task task : queue) {
            task.cancel();
        }
        queue.clear();
        lastStatus = "idle";
    }

    public void tick(class_310 client, ControlState controls) {
        controls.clear();

        // With no player or world, nothing is started or ticked, so queued tasks wait and the
        // controls stay cleared.
        if (client.field_1724 == null || client.field_1687 == null) {
            lastStatus = "waiting for world";
            return;
        }

        if (current == null) {
            current = queue.poll();
            if (current != null) {
                // A task that fails inside start is still ticked below and removed in this same
                // call.
                current.start(new TaskContext(client, controls));
            }
        }

        if (current == null) {
            lastStatus = "idle";
            return;
        }

        TaskContext context = new TaskContext(client, controls);
        current.tick(context);
        lastStatus = current.getStatus();

        if (current.isDone() || current.isFailed()) {
            current.cancel();
            current = null;
        }
    }

    public String getStatus() {
        // Once a task is removed, its final status is no longer reported here. Only the idle or
        // queue-length text shows.
        if (current == null) {
            return queue.isEmpty() ? "idle" : "queued: " + queue.size();
        }
        return lastStatus;
    }

    public int getQueueSize() {
        return queue.size();
    }

    public boolean isIdle() {
        return current == null && queue.isEmpty();
    }

    public boolean hasActiveTask() {
        return current != null;
    }

    public List<String> snapshotQueueStatuses() {
        List<String> snapshot = new ArrayList<>();
        if (current != null) {
            snapshot.add(current.getStatus());
        }
        for (Task task : queue) {
            snapshot.add(task.getStatus());
        }
        return snapshot;
    }
}
