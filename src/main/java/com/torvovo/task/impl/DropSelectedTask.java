/*
 * Finishes on its first tick after calling method_7290(false) on the client player, or fails at
 * once when there is no player.
 */
package com.torvovo.task.impl;

import com.torvovo.task.TaskContext;

import net.minecraft.class_746;

public final class DropSelectedTask extends BaseTask {
    @Override
    public void start(TaskContext context) {
        this.status = "dropping selected item";
    }

    @Override
    public void tick(TaskContext context) {
        class_746 player = context.client().field_1724;
        if (player == null) {
            fail("drop failed");
            return;
        }
        player.method_7290(false);
        finish("drop done");
    }
}
