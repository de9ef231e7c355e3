/*
 * Fails in start with the message it was built with and does nothing on tick, so it ends as soon
 * as it starts.
 */
package com.torvovo.task.impl;

import com.torvovo.task.TaskContext;

public final class UnsupportedTask extends BaseTask {
    private final String message;

    public UnsupportedTask(String message) {
        this.message = message;
    }

    @Override
    public void start(TaskContext context) {
        fail(message);
    }

    @Override
    public void tick(TaskContext context) {
    }
}
