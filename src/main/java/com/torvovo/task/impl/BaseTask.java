/*
 * Holds the done, failed and status state that TaskExecutor polls after each tick. Subclasses call
 * finish or fail, and the tick methods of these tasks return early once either flag is set.
 */
package com.torvovo.task.impl;

import com.torvovo.task.Task;

public abstract class BaseTask implements Task {
    protected boolean done;
    protected boolean failed;
    protected String status = "pending";

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public boolean isFailed() {
        return failed;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public void cancel() {
        // no-op by default
    }

    protected void finish(String newStatus) {
        done = true;
        status = newStatus;
    }

    protected void fail(String newStatus) {
        failed = true;
        status = newStatus;
    }
}
