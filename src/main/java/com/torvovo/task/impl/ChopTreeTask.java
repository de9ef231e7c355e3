/*
 * Runs a per-tick woodcutting routine that ends once the player holds the requested number of
 * matching logs beyond the count taken in start. Each tick, tick first walks to nearby matching
 * drops, then keeps or replaces currentLog through findNextLogTarget. That search is anchored on a
 * trunk base picked by findNearestTreeBase, and tick then approaches the log with moveTowards,
 * selects the fastest hotbar tool, aims and sets attack. The approach fields (previousDistance,
 * noProgressTicks, approachStuckTicks, sidestepTicks, sidestepLeft) are shared by moveTowards and
 * wanderForTrees. start must run first so the baseline log count is set.
 */
package com.torvovo.task.impl;

import com.torvovo.task.TaskContext;

import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_3489;
import net.minecraft.class_6862;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class ChopTreeTask extends BaseTask {
    private final int logsToChop;
    /**
     * A leading "#" makes this a tag id, otherwise a single id; matchesLogState and
     * matchesLogStack both read it this way.
     */
    private final String targetLogs;

    /**
     * Progress is growth over this baseline, so logs already carried at start never count toward
     * the goal.
     */
    private int startLogCount;
    private int chopped;

    /**
     * Kept across targets so successive logs come from the same column until isTreeColumnNear no
     * longer finds logs above it.
     */
    private class_2338 trunkBase;
    private class_2338 currentLog;
    private int searchTicks;
    private int approachStuckTicks;
    private int sidestepTicks;
    private boolean sidestepLeft;
    /**
     * Counts consecutive ticks with a matching drop within 10; after the goal is met it caps how
     * long the task lingers over a drop it cannot reach.
     */
    private int collectTicks;
    /**
     * Best distance reached on the current approach; reset to MAX_VALUE per target so the first
     * moveTowards tick always counts as progress.
     */
    private double previousDistance = Double.MAX_VALUE;
    private int noProgressTicks;

    public ChopTreeTask(int logsToChop) {
        this(logsToChop, "#minecraft:logs");
    }

    public ChopTreeTask(int logsToChop, String targetLogs) {
        // A null or blank target falls back to the log tag, and the count is raised to at least 1.
        this.targetLogs = targetLogs == null || targetLogs.isBlank() ? "#minecraft:logs" : targetLogs;
        this.logsToChop = Math.max(1, logsToChop);
    }

    @Override
    public void start(TaskContext context) {
        class_746 player = context.client().field_1724;
        if (player == null) {
            fail("chop failed: no player");
            return;
        }
        startLogCount = countOwnedLogs(player);
        chopped = 0;
        status = "chopping " + targetLogs + " 0/" + logsToChop;
    }

    @Override
    public void tick(TaskContext context) {
        if (done || failed) {
            return;
        }

        class_746 player = context.client().field_1724;
        if (player == null || context.client().field_1687 == null) {
            fail("chop failed: no world");
            return;
        }

        // Re-derived from the inventory every tick instead of counted per broken block; the clamp
        // keeps it at 0 if logs drop below the baseline.
        chopped = Math.max(0, countOwnedLogs(player) - startLogCount);
        // With the goal met, the task still lingers for drops within 4.5, but collectTicks above
        // 20 (21 straight ticks with a drop nearby) ends it anyway.
        if (chopped >= logsToChop) {
            class_1542 remainingDrop = findNearestLogDrop(player, 4.5);
            if (remainingDrop == null || collectTicks > 20) {
                finish("chop done " + chopped + "/" + logsToChop);
                return;
            }
        }

        // Pickup outranks chopping; once within 1.4 of the drop moveTowards returns false and this
        // tick falls through to the chopping steps.
        class_1542 drop = findNearestLogDrop(player, 10.0);
        if (drop != null) {
            collectTicks++;
            if (moveTowards(context, drop.method_19538().method_1031(0.0, 0.1, 0.0), 1.4, true)) {
                status = "collecting wood drops " + chopped + "/" + logsToChop;
                return;
            }
        } else {
            collectTicks = 0;
        }

        // A target that was broken or no longer matches is dropped here so the next block picks a
        // fresh one.
        if (currentLog != null) {
            class_2680 state = player.method_37908().method_8320(currentLog);
            if (state.method_26215() || !matchesLogState(state)) {
                currentLog = null;
            }
        }

        if (currentLog == null) {
            currentLog = findNextLogTarget(player, 14);
            if (currentLog == null) {
                // Reset whenever a target is found, so failure needs 381 consecutive ticks without
                // one; wanderForTrees also reads it to time its turns.
                searchTicks++;
                wanderForTrees(context, player);
                if (searchTicks > 380) {
                    fail("chop failed: no trees found");
                }
                return;
            }
            searchTicks = 0;
            // Clears stuck state from the previous target so it cannot trigger an immediate
            // sidestep on the new one.
            previousDistance = Double.MAX_VALUE;
            approachStuckTicks = 0;
            noProgressTicks = 0;
        }

        double distance = player.method_19538().method_1022(class_243.method_24953(currentLog));
        // Walking stops at 3.3, below the 4.25 threshold, so small drift after arriving still
        // leaves the log in range and attacking continues without re-walking.
        if (distance > 4.25) {
            if (moveTowards(context, class_243.method_24953(currentLog), 3.3, true)) {
                status = "approaching tree " + chopped + "/" + logsToChop;
                return;
            }
        }

        class_2680 targetState = player.method_37908().method_8320(currentLog);
        if (!matchesLogState(targetState)) {
            currentLog = null;
            return;
        }

        equipBestHotbarTool(player, targetState);
        TaskUtil.lookAtBlockCenter(player, currentLog);
        context.controls().attack = true;

        // Jumps when the log is more than one unit above the player's y, to bring higher trunk
        // logs within reach.
        if (currentLog.method_10264() > player.method_23318() + 1.0) {
            context.controls().jump = true;
        }
        status = "chopping " + targetLogs + " " + chopped + "/" + logsToChop;
    }

    @Override
    public void cancel() {
    }

    /**
     * Scores every matching log in a 3x3 column up to 14 above trunkBase and takes the lowest
     * score. Example: a log at dy 2, ox 1, oz 0 whose method_10262 value is 9 scores 9 + 1.8 + 0.7
     * = 11.5, or 23.5 if it has no exposed face.
     */
    private class_2338 findNextLogTarget(class_746 player, int radius) {
        if (trunkBase == null || !isTreeColumnNear(player, trunkBase)) {
            trunkBase = findNearestTreeBase(player, radius);
        }
        if (trunkBase == null) {
            return null;
        }

        class_2338 best = null;
        double bestScore = Double.MAX_VALUE;
        class_2338 playerPos = player.method_24515();

        // Prefer low, central, exposed logs of the trunk column
        for (int dy = 0; dy <= 14; dy++) {
            for (int ox = -1; ox <= 1; ox++) {
                for (int oz = -1; oz <= 1; oz++) {
                    class_2338 pos = trunkBase.method_10069(ox, dy, oz);
                    class_2680 state = player.method_37908().method_8320(pos);
                    if (!matchesLogState(state)) {
                        continue;
                    }

                    double score = pos.method_10262(playerPos);
                    score += dy * 0.9;
                    score += (Math.abs(ox) + Math.abs(oz)) * 0.7;
                    if (!TaskUtil.hasExposedFace(player, pos)) {
                        score += 12.0;
                    }

                    if (score < bestScore) {
                        bestScore = score;
                        best = pos.method_10062();
                    }
                }
            }
        }

        // An empty column clears trunkBase so the next call runs findNearestTreeBase again.
        if (best == null) {
            trunkBase = null;
        }
        return best;
    }

    /**
     * Scans a box of radius horizontally and from 4 below to 5 above the player. Height difference
     * costs 4 per block and a hidden base costs 8, so a base 3 up with method_10262 value 10
     * scores 22 and loses to a level one scoring 20.
     */
    private class_2338 findNearestTreeBase(class_746 player, int radius) {
        class_2338 origin = player.method_24515();
        class_2338 best = null;
        double bestScore = Double.MAX_VALUE;

        for (int x = -radius; x <= radius; x++) {
            for (int y = -4; y <= 5; y++) {
                for (int z = -radius; z <= radius; z++) {
                    class_2338 pos = origin.method_10069(x, y, z);
                    class_2680 state = player.method_37908().method_8320(pos);
                    if (!matchesLogState(state)) {
                        continue;
                    }

                    // A trunk base is a log standing on solid, non-log ground
                    if (matchesLogState(player.method_37908().method_8320(pos.method_10074()))) {
                        continue;
                    }

                    class_2680 below = player.method_37908().method_8320(pos.method_10074());
                    // Skips candidates whose block below gives true from method_1110 on its
                    // method_26220 result.
                    if (below.method_26220(player.method_37908(), pos.method_10074()).method_1110()) {
                        continue;
                    }

                    double score = pos.method_10262(origin);
                    int dy = Math.abs(pos.method_10264() - origin.method_10264());
                    score += dy * 4.0;
                    if (!TaskUtil.hasExposedFace(player, pos)) {
                        score += 8.0;
                    }

                    if (score < bestScore) {
                        bestScore = score;
                        best = pos.method_10062();
                    }
                }
            }
        }
        return best;
    }

    /**
     * Checks only the base and the five blocks above it; the player supplies the world and is not
     * used for distance.
     */
    private boolean isTreeColumnNear(class_746 player, class_2338 base) {
        for (int dy = 0; dy <= 5; dy++) {
            class_2338 pos = base.method_10086(dy);
            if (matchesLogState(player.method_37908().method_8320(pos))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when it drove movement this tick, so callers stop there, and false when within
     * stopDistance or without a player. A pending sidestep overrides aiming for its remaining
     * ticks. Progress means beating the best distance by more than 0.03. A gap ahead, more than 14
     * net blocked ticks (decaying by one per clear tick) or 27 ticks without progress flips the
     * side, queues 10 sidestep ticks and turns 28 degrees.
     */
    private boolean moveTowards(TaskContext context, class_243 target, double stopDistance, boolean sprint) {
        class_746 player = context.client().field_1724;
        if (player == null) {
            return false;
        }

        if (sidestepTicks > 0) {
            sidestepTicks--;
            context.controls().back = true;
            context.controls().jump = true;
            if (sidestepLeft) {
                context.controls().left = true;
            } else {
                context.controls().right = true;
            }
            return true;
        }

        double distance = player.method_19538().method_1022(target);
        if (distance <= stopDistance) {
            return false;
        }

        TaskUtil.lookAt(player, target);
        TaskUtil.safeForward(player, context.controls(), sprint, sidestepLeft);

        if (TaskUtil.isBlockedAhead(player, 0.9)) {
            approachStuckTicks++;
        } else {
            approachStuckTicks = Math.max(0, approachStuckTicks - 1);
        }

        if (distance >= previousDistance - 0.03) {
            noProgressTicks++;
        } else {
            noProgressTicks = 0;
            previousDistance = distance;
        }

        if (TaskUtil.isGapAhead(player, 0.95, 3) || approachStuckTicks > 14 || noProgressTicks > 26) {
            sidestepLeft = !sidestepLeft;
            sidestepTicks = 10;
            noProgressTicks = 0;
            approachStuckTicks = 0;
            TaskUtil.nudgeYaw(player, sidestepLeft ? -28.0f : 28.0f);
        }
        return true;
    }

    /**
     * searchTicks is incremented before this call, so the first side flip and 26-degree turn
     * happen at 50 and then every 50 ticks.
     */
    private void wanderForTrees(TaskContext context, class_746 player) {
        TaskUtil.safeForward(player, context.controls(), true, sidestepLeft);
        if (searchTicks % 50 == 0) {
            sidestepLeft = !sidestepLeft;
            TaskUtil.nudgeYaw(player, sidestepLeft ? -26.0f : 26.0f);
        }
        status = "searching trees " + chopped + "/" + logsToChop;
    }

    /**
     * Among non-empty matching stacks inside the player's box grown by radius, returns the one
     * with the smallest method_5858 value, or null.
     */
    private class_1542 findNearestLogDrop(class_746 player, double radius) {
        class_1542 best = null;
        double bestDist = Double.MAX_VALUE;
        for (class_1542 entity : player.method_37908().method_8390(
                class_1542.class,
                player.method_5829().method_1014(radius),
                e -> !e.method_6983().method_7960() && matchesLogStack(e.method_6983())
        )) {
            double dist = player.method_5858(entity);
            if (dist < bestDist) {
                bestDist = dist;
                best = entity;
            }
        }
        return best;
    }

    /**
     * Sums counts of matching stacks over every slot index below method_5439.
     */
    private int countOwnedLogs(class_746 player) {
        int total = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_7960()) {
                continue;
            }
            if (matchesLogStack(stack)) {
                total += stack.method_7947();
            }
        }
        return total;
    }

    /**
     * A tag target also accepts class_3489.field_15539, and an unparsable tag falls back to that
     * alone. A plain id rejects stacks when it resolves to class_1802.field_8162.
     */
    private boolean matchesLogStack(class_1799 stack) {
        if (targetLogs.startsWith("#")) {
            class_2960 tagId = class_2960.method_12829(targetLogs.substring(1));
            if (tagId == null) {
                return stack.method_31573(class_3489.field_15539);
            }
            class_6862<class_1792> tag = class_6862.method_40092(class_7924.field_41197, tagId);
            return stack.method_31573(tag) || stack.method_31573(class_3489.field_15539);
        }
        class_2960 id = class_2960.method_12829(targetLogs);
        if (id == null) {
            return false;
        }
        class_1792 item = class_7923.field_41178.method_10223(id);
        return item != class_1802.field_8162 && stack.method_31574(item);
    }

    /**
     * Mirrors matchesLogStack for block states, with class_3481.field_15475 as the extra accepted
     * tag; the plain-id path rejects states where method_26215 is true.
     */
    private boolean matchesLogState(class_2680 state) {
        if (targetLogs.startsWith("#")) {
            class_2960 id = class_2960.method_12829(targetLogs.substring(1));
            if (id == null) {
                return state.method_26164(class_3481.field_15475);
            }
            class_6862<class_2248> tag = class_6862.method_40092(class_7924.field_41254, id);
            return state.method_26164(tag) || state.method_26164(class_3481.field_15475);
        }
        class_2960 id = class_2960.method_12829(targetLogs);
        if (id == null) {
            return false;
        }
        class_2248 block = class_7923.field_41175.method_10223(id);
        return !state.method_26215() && state.method_27852(block);
    }

    /**
     * Switches only if a slot in 0..8 beats speed 1.0; ties keep the lower slot, and with no
     * better tool the selection stays unchanged.
     */
    private void equipBestHotbarTool(class_746 player, class_2680 state) {
        int bestSlot = -1;
        float bestSpeed = 1.0f;
        for (int i = 0; i < 9; i++) {
            float speed = player.method_31548().method_5438(i).method_7924(state);
            if (speed > bestSpeed) {
                bestSpeed = speed;
                bestSlot = i;
            }
        }
        if (bestSlot >= 0) {
            player.method_31548().field_7545 = bestSlot;
        }
    }
}
