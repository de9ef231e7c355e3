/*
 * Lifecycle that TaskExecutor drives: start once, tick until isDone or isFailed, then cancel.
 */
package com.torvovo.task;

public interface Task {
    void start(TaskContext context);
    void tick(TaskContext context);
    boolean isDone();
    boolean isFailed();
    String getStatus();

    void cancel();
}
