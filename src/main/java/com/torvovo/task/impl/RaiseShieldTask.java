/*
 * Holds the use control on each tick while method_6047 or method_6079 matches
 * class_1802.field_8255, failing when neither does, and finishes on the 21st such tick since ticks
 * must exceed 20.
 */
package com.torvovo.task.impl;

import com.torvovo.task.TaskContext;

import net.minecraft.class_1802;
import net.minecraft.class_746;

public final class RaiseShieldTask extends BaseTask {
    private int ticks;

    @Override
    public void start(TaskContext context) {
        status = "raising shield";
    }

    @Override
    public void tick(TaskContext context) {
        class_746 player = context.client().field_1724;
        if (player == null) {
            fail("shield failed");
            return;
        }
        boolean hasShield = player.method_6047().method_31574(class_1802.field_8255) || player.method_6079().method_31574(class_1802.field_8255);
        if (!hasShield) {
            fail("shield failed: shield not equipped");
            return;
        }
        context.controls().use = true;
        // ticks is not reset in start, so an instance started again keeps its old count.
        ticks++;
        status = "shield up";
        if (ticks > 20) {
            finish("shield raised");
        }
    }
}
