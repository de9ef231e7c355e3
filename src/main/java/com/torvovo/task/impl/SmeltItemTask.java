/*
 * Drives a furnace until the player owns targetCount of the target item. Each tick checks, in
 * order: enough owned (close the screen and finish); no class_1720 handler open (try the nearest
 * furnace within 6 blocks); output in slot 2 to take; an empty fuel slot to fill; an empty input
 * slot to fill. At most one of these acts per tick. Each slot move resets idleTicks, so the limits
 * count ticks without progress.
 */
package com.torvovo.task.impl;

import com.torvovo.task.TaskContext;

import net.minecraft.class_1268;
import net.minecraft.class_1713;
import net.minecraft.class_1720;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3489;
import net.minecraft.class_3965;
import net.minecraft.class_746;
import net.minecraft.class_7923;

public final class SmeltItemTask extends BaseTask {
    private final String sourceItemId;
    private final String targetItemId;
    /**
     * Clamped to at least 1, so 0 or a negative count still waits for one item.
     */
    private final int targetCount;

    /**
     * Filled only in start, so tick depends on start having run; when start fails, the failed
     * guard in tick keeps these fields unused.
     */
    private class_1792 sourceItem;
    private class_1792 targetItem;
    /**
     * One counter serves both the furnace search and the wait for smelting, and only a slot move
     * resets it.
     */
    private int idleTicks;

    public SmeltItemTask(String sourceItemId, String targetItemId, int targetCount) {
        this.sourceItemId = sourceItemId;
        this.targetItemId = targetItemId;
        this.targetCount = Math.max(1, targetCount);
    }

    @Override
    public void start(TaskContext context) {
        class_2960 sourceId = class_2960.method_12829(sourceItemId);
        class_2960 targetId = class_2960.method_12829(targetItemId);
        if (sourceId == null || targetId == null) {
            fail("smelt failed: bad item id");
            return;
        }
        sourceItem = class_7923.field_41178.method_10223(sourceId);
        targetItem = class_7923.field_41178.method_10223(targetId);
        status = "smelting " + targetItemId + " to " + targetCount;
    }

    @Override
    public void tick(TaskContext context) {
        if (done || failed) {
            return;
        }
        class_746 player = context.client().field_1724;
        if (player == null || context.client().field_1687 == null || context.client().field_1761 == null) {
            fail("smelt failed: no world");
            return;
        }

        // Counts every matching stack in all slots, including items held before the task began;
        // with targetCount 8 and 3 already held, five more end the task.
        int currentTarget = countOwned(player, targetItem);
        if (currentTarget >= targetCount) {
            if (context.client().field_1755 != null) {
                context.client().method_1507(null);
            }
            finish("smelt done " + currentTarget + "/" + targetCount);
            return;
        }

        if (!(player.field_7512 instanceof class_1720 furnace)) {
            // Tries every tick to open a furnace within 6 blocks; after 120 ticks with none open
            // (none found, or one out of reach) it gives up.
            if (!openNearestFurnace(context, player, 6)) {
                status = "searching furnace...";
            }
            // Sending the open call does not reset the counter, so ticks spent here also count
            // toward the 320 limit below; after 10 ticks here, the task fails on the 311th idle
            // tick that follows.
            if (++idleTicks > 120) {
                fail("smelt failed: furnace not reachable");
            }
            return;
        }

        // Only output matching targetItem is taken; any other item in slot 2 is skipped and the
        // fuel and input steps still run.
        class_1735 output = furnace.method_7611(2);
        if (output.method_7681() && output.method_7677().method_31574(targetItem)) {
            // Uses the same action, field_7794 with button 0, that quickMoveInventoryStack uses,
            // here applied to slot 2.
            context.client().field_1761.method_2906(furnace.field_7763, 2, 0, class_1713.field_7794, player);
            idleTicks = 0;
            status = "collecting smelted output";
            return;
        }

        class_1735 fuel = furnace.method_7611(1);
        // A fuel slot that is not empty is left alone, however little it holds.
        if (!fuel.method_7681()) {
            // Fuel is coal, charcoal, a blaze rod or a lava bucket; only loaded when the fuel slot
            // is empty.
            boolean movedFuel = quickMoveInventoryStack(context, player, furnace, stack -> stack.method_31573(class_3489.field_17487)
                    || stack.method_31574(class_1802.field_8894)
                    || stack.method_31574(class_1802.field_8187));
            if (movedFuel) {
                idleTicks = 0;
                status = "loading fuel";
                return;
            }
        }

        class_1735 input = furnace.method_7611(0);
        if (!input.method_7681()) {
            boolean movedSource = quickMoveInventoryStack(context, player, furnace, stack -> stack.method_31574(sourceItem));
            if (movedSource) {
                idleTicks = 0;
                status = "loading smelt input";
                return;
            }
        }

        // Reached only when nothing was moved this tick; counting from zero, the task fails on the
        // 321st such tick in a row.
        idleTicks++;
        status = "smelting " + targetItemId + " " + currentTarget + "/" + targetCount;
        if (idleTicks > 320) {
            fail("smelt failed: timeout or missing ingredients");
        }
    }

    /**
     * Moves at most one stack per call: the first slot from 3 upward that has a stack and passes
     * filter.
     */
    private boolean quickMoveInventoryStack(TaskContext context, class_746 player, class_1720 furnace, StackFilter filter) {
        // Slots 0-2 are the furnace's input, fuel and output; the player inventory follows.
        for (int i = 3; i < furnace.field_7761.size(); i++) {
            class_1735 slot = furnace.method_7611(i);
            if (slot.method_7681() && filter.matches(slot.method_7677())) {
                context.client().field_1761.method_2906(furnace.field_7763, i, 0, class_1713.field_7794, player);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true once a use is sent, whether or not a furnace screen opens, and false only when
     * no furnace is found.
     */
    private boolean openNearestFurnace(TaskContext context, class_746 player, int radius) {
        class_2338 target = findNearestBlock(player, "minecraft:furnace", radius);
        if (target == null) {
            return false;
        }
        TaskUtil.lookAtBlockCenter(player, target);
        class_3965 hit = new class_3965(class_243.method_24953(target), class_2350.field_11036, target, false);
        context.client().field_1761.method_2896(player, class_1268.field_5808, hit);
        return true;
    }

    /**
     * Scans a cube 2*radius+1 wide, 2197 positions for radius 6, and keeps the match with the
     * smallest method_1025 value; the strict comparison keeps the first one found on ties.
     */
    private class_2338 findNearestBlock(class_746 player, String blockId, int radius) {
        class_2960 id = class_2960.method_12829(blockId);
        if (id == null) {
            return null;
        }
        class_2248 target = class_7923.field_41175.method_10223(id);
        class_2338 origin = player.method_24515();
        class_2338 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    class_2338 pos = origin.method_10069(x, y, z);
                    if (player.method_37908().method_8320(pos).method_27852(target)) {
                        double distance = player.method_19538().method_1025(class_243.method_24953(pos));
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            best = pos.method_10062();
                        }
                    }
                }
            }
        }
        return best;
    }

    private int countOwned(class_746 player, class_1792 item) {
        int total = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(item)) {
                total += stack.method_7947();
            }
        }
        return total;
    }

    @FunctionalInterface
    private interface StackFilter {
        boolean matches(class_1799 stack);
    }
}
