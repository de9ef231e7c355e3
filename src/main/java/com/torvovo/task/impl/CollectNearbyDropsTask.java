/*
 * Steers the player toward the nearest matching dropped stack within radius until none has been
 * seen for 19 straight ticks or maxTicks has passed. Each tick findNearestDrop, filtered by
 * matchesFilter, picks a target. The player then walks forward, or after a gap is detected spends
 * 8 ticks backing and strafing to one side. With no id or tag given, every non-empty stack
 * qualifies.
 */
package com.torvovo.task.impl;

import com.torvovo.task.TaskContext;

import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class CollectNearbyDropsTask extends BaseTask {
    private final int maxTicks;
    private final double radius;
    private final String itemIdOrTag;
    private int ticks;
    private int idleTicks;
    private int sidestepTicks;
    private boolean sidestepLeft;

    public CollectNearbyDropsTask(int maxTicks, double radius) {
        this(maxTicks, radius, null);
    }

    public CollectNearbyDropsTask(int maxTicks, double radius, String itemIdOrTag) {
        // Floors keep short runs useful: at least 20 ticks and a radius of at least 2.5.
        this.maxTicks = Math.max(20, maxTicks);
        this.radius = Math.max(2.5, radius);
        this.itemIdOrTag = itemIdOrTag;
    }

    @Override
    public void start(TaskContext context) {
        status = "collecting nearby drops";
    }

    @Override
    public void tick(TaskContext context) {
        if (done || failed) {
            return;
        }

        class_746 player = context.client().field_1724;
        if (player == null || context.client().field_1687 == null) {
            fail("collect failed: no world");
            return;
        }

        // Counts every tick, found or not; with maxTicks 20 the task finishes on the 21st tick.
        ticks++;
        if (ticks > maxTicks) {
            finish("collect done");
            return;
        }

        class_1542 target = findNearestDrop(player, radius);
        if (target == null) {
            // Reset on any sighting, so finishing here needs 19 consecutive empty ticks; meanwhile
            // the player walks forward without sprinting.
            idleTicks++;
            if (idleTicks > 18) {
                finish("collect done");
                return;
            }
            TaskUtil.safeForward(player, context.controls(), false, sidestepLeft);
            status = "scanning for drops";
            return;
        }

        idleTicks = 0;
        // Aiming happens before the sidestep check, so the player keeps facing the target while
        // backing and strafing.
        TaskUtil.lookAtEntity(player, target);
        if (sidestepTicks > 0) {
            sidestepTicks--;
            context.controls().back = true;
            context.controls().jump = true;
            if (sidestepLeft) {
                context.controls().left = true;
            } else {
                context.controls().right = true;
            }
            status = "rerouting to drops";
            return;
        }

        TaskUtil.safeForward(player, context.controls(), true, sidestepLeft);
        if (TaskUtil.isGapAhead(player, 0.95, 3)) {
            sidestepLeft = !sidestepLeft;
            sidestepTicks = 8;
            TaskUtil.nudgeYaw(player, sidestepLeft ? -22.0f : 22.0f);
        }
        status = "collecting drops";
    }

    private class_1542 findNearestDrop(class_746 player, double searchRadius) {
        class_1542 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_1542 itemEntity : player.method_37908().method_8390(
                class_1542.class,
                player.method_5829().method_1014(searchRadius),
                entity -> !entity.method_6983().method_7960() && matchesFilter(entity.method_6983())
        )) {
            double distance = player.method_5858(itemEntity);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = itemEntity;
            }
        }
        return best;
    }

    /**
     * Lenient on bad input: an unparsable tag or id matches every stack, and surrounding
     * whitespace is trimmed before parsing.
     */
    private boolean matchesFilter(class_1799 stack) {
        if (itemIdOrTag == null || itemIdOrTag.isBlank()) {
            return true;
        }
        String filter = itemIdOrTag.trim();
        if (filter.startsWith("#")) {
            class_2960 tagId = class_2960.method_12829(filter.substring(1));
            if (tagId == null) {
                return true;
            }
            class_6862<class_1792> tag = class_6862.method_40092(class_7924.field_41197, tagId);
            return stack.method_31573(tag);
        }
        class_2960 itemId = class_2960.method_12829(filter);
        if (itemId == null) {
            return true;
        }
        class_1792 item = class_7923.field_41178.method_10223(itemId);
        return stack.method_31574(item);
    }
}
