/*
 * Walks a fixed distance relative to the player's facing by passing a target block to
 * BaritoneBridge.gotoBlock, then tracks the horizontal distance to that block each tick. Coming
 * within 2.1 finishes the task. Stalls and a periodic timer re-send the goto, and a deadline
 * derived from the distance fails the task. movementMode appears only in the status text.
 */
package com.torvovo.task.impl;

import com.torvovo.TorvoVoClient;
import com.torvovo.baritone.BaritoneBridge;
import com.torvovo.task.TaskContext;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_746;

public final class BaritoneMoveTask extends BaseTask {
    private final double distance;
    private final MoveTask.Direction direction;
    private final MovementMode movementMode;

    private class_2338 target;
    private double previousRemaining = Double.MAX_VALUE;
    private int noProgressTicks;
    private int ticks;
    private int timeoutTicks;

    public BaritoneMoveTask(double distance, MoveTask.Direction direction, MovementMode movementMode) {
        this.distance = Math.max(1.0, distance);
        this.direction = direction;
        this.movementMode = movementMode;
    }

    @Override
    public void start(TaskContext context) {
        TorvoVoClient client = TorvoVoClient.getInstance();
        BaritoneBridge bridge = client == null ? null : client.getBaritoneBridge();
        class_746 player = context.client().field_1724;
        if (bridge == null || !bridge.isReady() || player == null) {
            fail("baritone move unavailable");
            return;
        }

        // The target is fixed at start from the current position and yaw, so later turns of the
        // player do not move it.
        target = computeTarget(player.method_19538(), player.method_36454(), direction, distance);
        // The deadline is 28 ticks per block plus 160, with a floor of 140: 10 blocks give 440.
        // The floor never applies, because distance is at least 1 (188 ticks).
        timeoutTicks = Math.max(140, (int) (distance * 28.0) + 160);

        if (!bridge.gotoBlock(target)) {
            fail("baritone move command failed");
            return;
        }

        bridge.keepDriving(3500L);
        this.status = "baritone move " + direction.name().toLowerCase() + " -> " + target.method_23854();
    }

    @Override
    public void tick(TaskContext context) {
        if (this.done || this.failed) {
            return;
        }

        TorvoVoClient client = TorvoVoClient.getInstance();
        BaritoneBridge bridge = client == null ? null : client.getBaritoneBridge();
        class_746 player = context.client().field_1724;
        if (bridge == null || !bridge.isReady() || player == null || target == null) {
            fail("baritone move lost control");
            return;
        }

        ticks++;
        // Height is ignored, so being within 2.1 horizontally finishes the task even on a
        // different level.
        double remaining = horizontalDistance(player.method_19538(), class_243.method_24955(target));

        if (remaining <= 2.1) {
            bridge.stop();
            finish("move done");
            return;
        }

        bridge.keepDriving(2500L);

        // Progress needs a drop of more than 0.05 below the best distance so far.
        // previousRemaining only decreases, so drifting back counts as no progress.
        if (remaining >= previousRemaining - 0.05) {
            noProgressTicks++;
        } else {
            noProgressTicks = 0;
            previousRemaining = remaining;
        }

        // The goto is re-sent every 65 ticks, or after 71 ticks without progress. The stall
        // counter resets either way.
        if (ticks % 65 == 0 || noProgressTicks > 70) {
            bridge.gotoBlock(target);
            noProgressTicks = 0;
        }

        if (ticks > timeoutTicks) {
            bridge.stop();
            fail("baritone move timeout");
            return;
        }

        this.status = "baritone moving " + direction.name().toLowerCase() + " (" + (int) remaining + "m left, "
            + movementMode.name().toLowerCase() + ")";
    }

    @Override
    public void cancel() {
        TorvoVoClient client = TorvoVoClient.getInstance();
        if (client != null && client.getBaritoneBridge() != null) {
            client.getBaritoneBridge().stop();
        }
    }

    /**
     * At yaw 0 the direction vectors are FORWARD (0,0,1), BACK (0,0,-1), LEFT (1,0,0) and RIGHT
     * (-1,0,0). At yaw 90, FORWARD is (-1,0,0).
     */
    private static class_2338 computeTarget(class_243 origin, float yaw, MoveTask.Direction direction, double distance) {
        // At yaw 90, sin is 1 and cos is 0, so LEFT becomes (0,0,1) and RIGHT becomes (0,0,-1).
        double radians = Math.toRadians(yaw);
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);

        class_243 dir = switch (direction) {
            case FORWARD -> new class_243(-sin, 0.0, cos);
            case BACK -> new class_243(sin, 0.0, -cos);
            case LEFT -> new class_243(cos, 0.0, sin);
            case RIGHT -> new class_243(-cos, 0.0, -sin);
        };

        class_243 end = origin.method_1019(dir.method_1021(distance));
        return class_2338.method_49638(end);
    }

    private static double horizontalDistance(class_243 a, class_243 b) {
        double dx = a.field_1352 - b.field_1352;
        double dz = a.field_1350 - b.field_1350;
        return Math.sqrt(dx * dx + dz * dz);
    }
}
