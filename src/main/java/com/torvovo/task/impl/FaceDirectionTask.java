/*
 * Turns the client player's yaw toward a fixed targetYaw a few degrees per tick. Each tick takes
 * the difference as normalised by class_3532.method_15393. Within 1.5 degrees it snaps both yaw
 * setters to the target and finishes; otherwise it moves by at most 6 degrees and sets both
 * setters to the same new value.
 */
package com.torvovo.task.impl;

import com.torvovo.task.TaskContext;

import net.minecraft.class_3532;
import net.minecraft.class_746;

public final class FaceDirectionTask extends BaseTask {
    private final float targetYaw;

    public FaceDirectionTask(float targetYaw) {
        this.targetYaw = targetYaw;
    }

    @Override
    public void start(TaskContext context) {
        this.status = "facing cardinal direction";
    }

    @Override
    public void tick(TaskContext context) {
        if (done || failed) {
            return;
        }
        class_746 player = context.client().field_1724;
        if (player == null) {
            fail("face failed: no player");
            return;
        }

        float diff = class_3532.method_15393(targetYaw - player.method_36454());
        if (Math.abs(diff) <= 1.5F) {
            player.method_36456(targetYaw);
            player.method_5847(targetYaw);
            finish("face done");
            return;
        }

        // Limits the step to between -6 and 6. For example, a difference of 20 goes 20, 14, 8, 2;
        // the last step of 2 lands on the target, and the next tick finishes.
        float step = class_3532.method_15363(diff, -6.0F, 6.0F);
        float newYaw = player.method_36454() + step;
        player.method_36456(newYaw);
        player.method_5847(newYaw);
        this.status = "facing: " + Math.round(Math.abs(diff)) + " deg left";
    }
}
