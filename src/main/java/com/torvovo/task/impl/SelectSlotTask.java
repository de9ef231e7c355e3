/*
 * Writes the slot index into the inventory's field_7545 on the first tick with a player, then
 * finishes in that same tick.
 */
package com.torvovo.task.impl;

import com.torvovo.task.TaskContext;

public final class SelectSlotTask extends BaseTask {
    private final int slotIndex;

    public SelectSlotTask(int slotIndex) {
        // Clamped to 0-8, so 12 becomes 8 and -1 becomes 0; the status texts show it one-based.
        this.slotIndex = Math.max(0, Math.min(8, slotIndex));
    }

    @Override
    public void start(TaskContext context) {
        status = "selecting slot " + (slotIndex + 1);
    }

    @Override
    public void tick(TaskContext context) {
        if (context.client().field_1724 == null) {
            fail("select slot failed");
            return;
        }
        context.client().field_1724.method_31548().field_7545 = slotIndex;
        finish("slot " + (slotIndex + 1) + " selected");
    }
}
