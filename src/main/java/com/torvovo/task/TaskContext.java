/*
 * Pairs the class_310 client with the ControlState that tasks write movement flags into.
 * TaskExecutor builds a new instance for each start and each tick, and both wrap the same two
 * references.
 */
package com.torvovo.task;

import com.torvovo.control.ControlState;

import net.minecraft.class_310;

public final class TaskContext {
    private final class_310 client;
    private final ControlState controlState;

    public TaskContext(class_310 client, ControlState controlState) {
        this.client = client;
        this.controlState = controlState;
    }

    public class_310 client() {
        return client;
    }

    public ControlState controls() {
        return controlState;
    }
}
