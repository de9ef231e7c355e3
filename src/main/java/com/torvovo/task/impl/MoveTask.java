/*
 * Moves the player a set horizontal distance relative to its facing by holding direction controls
 * each tick, measuring progress from the start position. Each tick checks in order for finishing,
 * pit escape, a pending sidestep, and then normal movement with jump, gap, water and stuck
 * handling. Probes ahead briefly rotate the yaw to the movement direction and then restore it.
 * sidestepLeft is shared by sidestepping and pit escape, so each flips the other's side.
 */
package com.torvovo.task.impl;

import com.torvovo.control.ControlState;
import com.torvovo.task.TaskContext;

import net.minecraft.class_243;
import net.minecraft.class_746;

public final class MoveTask extends BaseTask {
    public enum Direction {
        FORWARD,
        BACK,
        LEFT,
        RIGHT
    }

    private final double distance;
    private final Direction direction;
    private final MovementMode movementMode;
    private class_243 startPos;
    /**
     * A drop of more than 2.4 below this height, together with pit-like surroundings, starts a pit
     * escape.
     */
    private double startY;
    private int stuckTicks;
    private int sidestepTicks;
    private boolean sidestepLeft;
    /**
     * The best travel so far; only a gain above 0.02 counts as progress.
     */
    private double previousTravel;
    private int noProgressTicks;
    private int pitEscapeTicks;
    private int yawNudgeTicks;

    public MoveTask(double distance, Direction direction, MovementMode movementMode) {
        // Clamped to at least 0.5 so a zero or negative distance does not finish instantly.
        this.distance = Math.max(0.5, distance);
        this.direction = direction;
        this.movementMode = movementMode;
    }

    @Override
    public void start(TaskContext context) {
        class_746 player = context.client().field_1724;
        if (player == null) {
            fail("move failed: no player");
            return;
        }
        startPos = player.method_19538();
        startY = player.method_23318();
        previousTravel = 0.0;
        this.status = "moving " + direction.name().toLowerCase() + " " + (int) distance + " blocks";
    }

    @Override
    public void tick(TaskContext context) {
        if (done || failed) {
            return;
        }
        class_746 player = context.client().field_1724;
        if (player == null || startPos == null) {
            fail("move failed");
            return;
        }
        // Horizontal only, so climbing or falling is ignored; e.g. start (0,64,0) and now (3,60,4)
        // gives 5.
        double traveled = horizontalDistance(startPos, player.method_19538());
        if (traveled >= distance) {
            finish("move done");
            return;
        }

        ControlState controls = context.controls();
        // Applied first, so the pit escape below can still turn sprint back off.
        applyMovementMode(controls);
        if (needsPitEscape(player)) {
            runPitEscape(player, controls);
            return;
        }

        if (sidestepTicks > 0) {
            sidestepTicks--;
            controls.forward = false;
            controls.back = true;
            if (sidestepLeft) {
                controls.left = true;
            } else {
                controls.right = true;
            }
            // Jumps every fourth sidestep tick, or every tick in water.
            controls.jump = player.method_5799() || sidestepTicks % 4 == 0;
            this.status = "sidestepping obstacle";
            return;
        }

        applyDirectionControls(controls);
        boolean blocked = isBlockedAhead(player);
        boolean gap = isGapAhead(player);
        boolean inWater = player.method_5799();
        if (inWater) {
            controls.jump = true;
            controls.sprint = false;
            this.status = "swimming";
        }
        // A wall triggers a jump in place, while a gap starts a 12-tick sidestep to the opposite
        // side from last time.
        if (blocked) {
            stuckTicks++;
            controls.jump = true;
            this.status = "jumping obstacle";
        } else if (gap) {
            stuckTicks++;
            sidestepLeft = !sidestepLeft;
            sidestepTicks = 12;
            this.status = "avoiding hole / reroute";
        } else {
            stuckTicks = Math.max(0, stuckTicks - 1);
        }

        if (traveled <= previousTravel + 0.02) {
            noProgressTicks++;
        } else {
            noProgressTicks = 0;
            previousTravel = traveled;
        }
        // Rerouting starts after more than 10 stuck ticks or 20 ticks without progress, flipping
        // the side and turning 24 degrees.
        if (stuckTicks > 10 || noProgressTicks > 20) {
            sidestepLeft = !sidestepLeft;
            sidestepTicks = 10;
            stuckTicks = 0;
            noProgressTicks = 0;
            TaskUtil.nudgeYaw(player, sidestepLeft ? -24.0f : 24.0f);
            this.status = "rerouting around obstacle";
            return;
        }

        this.status = "moving " + direction.name().toLowerCase() + " " + (int) traveled + "/" + (int) distance;
    }

    private void applyDirectionControls(ControlState controls) {
        switch (direction) {
            case FORWARD -> controls.forward = true;
            case BACK -> controls.back = true;
            case LEFT -> controls.left = true;
            case RIGHT -> controls.right = true;
        }
    }

    private void applyMovementMode(ControlState controls) {
        switch (movementMode) {
            case RUN -> controls.sprint = true;
            case SNEAK -> controls.sneak = true;
            case WALK -> { }
        }
    }

    /**
     * The yaw is saved and restored around the probe so the camera does not visibly turn.
     */
    private boolean isBlockedAhead(class_746 player) {
        float oldYaw = player.method_36454();
        alignDirectionYaw(player);
        boolean blocked = TaskUtil.isBlockedAhead(player, 0.85);
        player.method_36456(oldYaw);
        player.method_5847(oldYaw);
        return blocked;
    }
    private boolean isGapAhead(class_746 player) {
        float oldYaw = player.method_36454();
        alignDirectionYaw(player);
        boolean gap = TaskUtil.isGapAhead(player, 0.95, 3);
        player.method_36456(oldYaw);
        player.method_5847(oldYaw);
        return gap;
    }

    /**
     * Once started, the escape runs its full 30 ticks whether or not the pit is left earlier.
     */
    private boolean needsPitEscape(class_746 player) {
        if (pitEscapeTicks > 0) {
            return true;
        }
        boolean dropped = player.method_23318() < startY - 2.4;
        boolean surrounded = TaskUtil.isPitLikeAround(player);
        if (dropped && surrounded) {
            pitEscapeTicks = 30;
            return true;
        }
        return false;
    }

    private void runPitEscape(class_746 player, ControlState controls) {
        pitEscapeTicks--;
        yawNudgeTicks++;
        controls.forward = true;
        controls.jump = true;
        controls.sprint = false;
        controls.left = sidestepLeft;
        controls.right = !sidestepLeft;
        // Every 8 ticks the strafe side flips and the yaw turns 32 degrees to match.
        if (yawNudgeTicks % 8 == 0) {
            sidestepLeft = !sidestepLeft;
            TaskUtil.nudgeYaw(player, sidestepLeft ? -32.0f : 32.0f);
        }
        this.status = "escaping pit";
    }

    /**
     * Rotates to the travel direction; e.g. facing 10 with LEFT probes at -80.
     */
    private void alignDirectionYaw(class_746 player) {
        float yaw = player.method_36454();
        float targetYaw = switch (direction) {
            case FORWARD -> yaw;
            case BACK -> yaw + 180.0f;
            case LEFT -> yaw - 90.0f;
            case RIGHT -> yaw + 90.0f;
        };
        player.method_36456(targetYaw);
        player.method_5847(targetYaw);
    }

    private class_243 movementVector(class_746 player) {
        float yaw = player.method_36454();
        double radians = Math.toRadians(yaw);
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        return switch (direction) {
            case FORWARD -> new class_243(-sin, 0, cos);
            case BACK -> new class_243(sin, 0, -cos);
            case LEFT -> new class_243(cos, 0, sin);
            case RIGHT -> new class_243(-cos, 0, -sin);
        };
    }

    private double horizontalDistance(class_243 a, class_243 b) {
        double dx = a.field_1352 - b.field_1352;
        double dz = a.field_1350 - b.field_1350;
        return Math.sqrt(dx * dx + dz * dz);
    }
}
