/*
 * Changes the client player's pitch by pitchDelta, spread over ticks. start fixes the target as
 * the current pitch plus pitchDelta, limited to -89..89. Each tick then moves at most 4 degrees
 * toward it, and once within 1 degree it snaps to the target and finishes. If start failed for
 * lack of a player, tick does nothing.
 */
package com.torvovo.task.impl;

import com.torvovo.task.TaskContext;

import net.minecraft.class_3532;
import net.minecraft.class_746;

public final class LookTask extends BaseTask {
    private final float pitchDelta;
    private float targetPitch;

    public LookTask(float pitchDelta) {
        this.pitchDelta = pitchDelta;
    }

    @Override
    public void start(TaskContext context) {
        class_746 player = context.client().field_1724;
        if (player == null) {
            fail("look failed: no player");
            return;
        }
        // The limit applies to the sum, so a pitch of 80 with a delta of 30 gives a target of 89,
        // not 110.
        this.targetPitch = class_3532.method_15363(player.method_36455() + pitchDelta, -89.0F, 89.0F);
        this.status = "looking " + Math.round(pitchDelta) + " degrees";
    }

    @Override
    public void tick(TaskContext context) {
        if (done || failed) {
            return;
        }
        class_746 player = context.client().field_1724;
        if (player == null) {
            fail("look failed");
            return;
        }

        float diff = targetPitch - player.method_36455();
        if (Math.abs(diff) <= 1.0F) {
            player.method_36457(targetPitch);
            finish("look done");
            return;
        }

        // Going from 0 to 10 takes steps of 4, 4 and then 2, and the fourth tick finishes.
        float step = class_3532.method_15363(diff, -4.0F, 4.0F);
        player.method_36457(player.method_36455() + step);
        this.status = "looking: " + Math.round(Math.abs(diff)) + " deg left";
    }
}
