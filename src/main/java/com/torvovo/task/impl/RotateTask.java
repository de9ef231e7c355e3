/*
 * Turns the player by a fixed yaw amount. start fixes targetYaw from the yaw at that moment. Each
 * tick then moves yaw toward it by at most 6 degrees, and once within 1.5 degrees it snaps to the
 * target and finishes.
 */
package com.torvovo.task.impl;

import com.torvovo.task.TaskContext;

import net.minecraft.class_3532;
import net.minecraft.class_746;

public final class RotateTask extends BaseTask {
    private final float yawDelta;
    private float targetYaw;

    public RotateTask(float yawDelta) {
        this.yawDelta = yawDelta;
    }

    @Override
    public void start(TaskContext context) {
        class_746 player = context.client().field_1724;
        if (player == null) {
            fail("rotate failed: no player");
            return;
        }
        targetYaw = player.method_36454() + yawDelta;
        status = "turning " + Math.round(yawDelta) + " degrees";
    }

    @Override
    public void tick(TaskContext context) {
        if (done || failed) {
            return;
        }
        class_746 player = context.client().field_1724;
        if (player == null) {
            fail("rotate failed");
            return;
        }

        float diff = class_3532.method_15393(targetYaw - player.method_36454());
        if (Math.abs(diff) <= 1.5f) {
            player.method_36456(targetYaw);
            player.method_5847(targetYaw);
            finish("rotate done");
            return;
        }

        // For yawDelta 30 from yaw 0, diff goes 30, 24, 18, 12, 6, each tick adding 6; on the
        // sixth tick diff is 0, so yaw is set to 30 and the task finishes.
        float step = class_3532.method_15363(diff, -6.0f, 6.0f);
        float newYaw = player.method_36454() + step;
        player.method_36456(newYaw);
        player.method_5847(newYaw);
        status = "turning: " + Math.round(Math.abs(diff)) + " deg left";
    }
}
