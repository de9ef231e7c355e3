/*
 * Hunts living entities until killGoal kills are reached. Each tick it picks a target, chases it
 * while it is farther than 2.9, and attacks once method_7261 passes 0.9. The target's UUID is
 * locked. Because the UUID lookup does not check method_5805, a locked entity that stops being
 * live is still returned and counted as a kill. The task fails when the world is gone, after
 * maxLifetimeTicks ticks short of the goal, or after more than 90 straight ticks with no target.
 */
package com.torvovo.task.impl;

import com.torvovo.task.TaskContext;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_746;
import net.minecraft.class_7923;

public final class AttackNearestTask extends BaseTask {
    private final String entityId;
    private final int killGoal;
    private final int maxLifetimeTicks;
    private int kills;
    private int ticks;
    private int idleTicks;
    private UUID lockedTarget;

    public AttackNearestTask(String entityId) {
        // The defaults are one kill within 220 ticks.
        this(entityId, 1, 220);
    }

    public AttackNearestTask(String entityId, int killGoal, int maxLifetimeTicks) {
        this.entityId = entityId;
        this.killGoal = Math.max(1, killGoal);
        // The lifetime is at least 80 ticks and the goal at least 1, so a zero or negative
        // killGoal becomes one kill.
        this.maxLifetimeTicks = Math.max(80, maxLifetimeTicks);
    }

    @Override
    public void start(TaskContext context) {
        String target = entityId == null ? "nearest hostile" : entityId;
        this.status = "attacking " + target + " (" + kills + "/" + killGoal + ")";
    }

    @Override
    public void tick(TaskContext context) {
        if (this.done || this.failed) {
            return;
        }

        class_746 player = context.client().field_1724;
        if (player == null || context.client().field_1761 == null || context.client().field_1687 == null) {
            fail("attack failed: no world");
            return;
        }

        ticks++;
        // With the defaults, the task fails on tick 221 at 0/1 kills. The check runs before the
        // target search, so even a visible target cannot extend it.
        if (ticks > maxLifetimeTicks && kills < killGoal) {
            fail("attack failed: timeout " + kills + "/" + killGoal);
            return;
        }

        class_1309 target = findCurrentTarget(player);
        if (target == null) {
            idleTicks++;
            context.controls().forward = true;
            context.controls().sprint = true;
            // While searching, the task runs forward sprinting and jumps on every 14th idle tick,
            // e.g. ticks 14, 28 and 42.
            context.controls().jump = idleTicks % 14 == 0;
            this.status = "searching target...";
            // The idle count resets whenever a target is found, so only 91 consecutive ticks
            // without a target fail the task.
            if (idleTicks > 90) {
                fail("attack failed: target missing");
            }
            return;
        }
        idleTicks = 0;

        if (!target.method_5805()) {
            // The kill is counted once because lockedTarget is cleared. The next tick searches
            // afresh, and the dead entity no longer passes the live filter.
            kills++;
            lockedTarget = null;
            if (kills >= killGoal) {
                finish("attack done " + kills + "/" + killGoal);
            }
            return;
        }
        lockedTarget = target.method_5667();

        TaskUtil.lookAtEntity(player, target);
        // method_5858 is squared, so the root is taken to compare against 2.9 and to print metres.
        double distance = Math.sqrt(player.method_5858(target));
        if (distance > 2.9) {
            // With a gap ahead, the player backs up and jumps while strafing, switching side every
            // 6 ticks. Ticks 0-5 go left with a yaw nudge of 20, ticks 6-11 go right with -20, and
            // the pattern repeats.
            if (TaskUtil.isGapAhead(player, 0.95, 3)) {
                context.controls().back = true;
                context.controls().jump = true;
                if (ticks / 6 % 2 == 0) {
                    context.controls().left = true;
                    TaskUtil.nudgeYaw(player, 20.0f);
                } else {
                    context.controls().right = true;
                    TaskUtil.nudgeYaw(player, -20.0f);
                }
                this.status = "avoiding pit while chasing";
                return;
            }

            TaskUtil.safeForward(player, context.controls(), true, ticks % 2 == 0);
            this.status = "approaching " + displayTarget(target) + " "
                + String.format(Locale.ROOT, "%.1fm", distance);
            return;
        }

        // Within reach but with method_7261 at or below 0.9, the task only keeps looking at the
        // target and updates the status.
        if (player.method_7261(0.0f) > 0.9f) {
            context.client().field_1761.method_2918(player, target);
            player.method_6104(class_1268.field_5808);
        }
        this.status = "attacking " + displayTarget(target) + " (" + kills + "/" + killGoal + ")";
    }

    /**
     * Keeps the locked target while it is of an accepted type, so its death counts as a kill.
     * Otherwise it takes the closest live match in the box grown by 9. Squared distances rank the
     * same as real ones.
     */
    private class_1309 findCurrentTarget(class_746 player) {
        if (lockedTarget != null) {
            class_1309 locked = findByUuid(player, lockedTarget);
            if (locked != null && isTypeAccepted(locked)) {
                return locked;
            }
            lockedTarget = null;
        }

        // The search box is grown by 9, while the UUID lookup grows it by 16, so a locked target
        // can be kept farther away than a new one could be found.
        class_238 searchBox = player.method_5829().method_1014(9.0);
        List<class_1309> entities = player.method_37908().method_8390(class_1309.class, searchBox,
            candidate -> candidate != player && candidate.method_5805() && isTypeAccepted(candidate));

        class_1309 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_1309 entity : entities) {
            if (!(entity instanceof class_1588) && entityId == null) {
                continue;
            }
            double dist = player.method_5858(entity);
            if (dist < bestDistance) {
                bestDistance = dist;
                best = entity;
            }
        }
        return best;
    }

    private class_1309 findByUuid(class_746 player, UUID uuid) {
        List<class_1309> entities = player.method_37908().method_8390(class_1309.class, player.method_5829().method_1014(16.0),
            entity -> entity.method_5667().equals(uuid));
        // Returns the first match. A null result makes findCurrentTarget drop the lock and search
        // again.
        if (entities.isEmpty()) {
            return null;
        }
        return entities.get(0);
    }

    private String displayTarget(class_1309 entity) {
        return class_7923.field_41177.method_10221(entity.method_5864()).toString();
    }

    private boolean isTypeAccepted(class_1309 entity) {
        // A blank or unparseable id matches every type. A blank id is not null, so
        // findCurrentTarget does not restrict it to class_1588.
        if (entityId == null || entityId.isBlank()) {
            return true;
        }
        // The id is parsed again on every call. For example, "Zombie" becomes "minecraft:zombie"
        // before parsing.
        class_2960 expected = normalizeEntityId(entityId);
        if (expected == null) {
            return true;
        }
        class_1299<?> type = entity.method_5864();
        class_2960 actual = class_7923.field_41177.method_10221(type);
        return expected.equals(actual);
    }

    private class_2960 normalizeEntityId(String raw) {
        String value = raw.toLowerCase(Locale.ROOT);
        // Ids without a namespace get "minecraft:" prepended. Input that already contains a colon
        // is only lower-cased.
        if (!value.contains(":")) {
            value = "minecraft:" + value;
        }
        return class_2960.method_12829(value);
    }
}
