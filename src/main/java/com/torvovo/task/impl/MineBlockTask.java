/*
 * Gathers a block type by measuring progress through inventory growth rather than by counting
 * broken blocks. start records a baseline count of matching items, and each tick recomputes
 * minedCount as the gain over that baseline. Each tick then works through a fixed priority: finish
 * or collect final drops, fight a close hostile, walk to a nearby matching drop, and finally pick
 * or keep a target block, equip a tool, approach it and hold attack. idleTicks is shared by
 * searching, tool waiting and stuck recovery, and it is reset only when a new target is chosen.
 */
package com.torvovo.task.impl;

import com.torvovo.task.TaskContext;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1588;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3489;
import net.minecraft.class_6862;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class MineBlockTask extends BaseTask {
    private final String blockIdOrTag;
    private final int targetCount;
    private final boolean requireHarvestable;
    private int minedCount;
    /**
     * Baseline taken in start, so items held before the task began never count toward progress.
     */
    private int startRelevantItemCount;
    /**
     * Block being approached or mined; it is dropped once that position stops matching, which
     * forces a fresh search on the same tick.
     */
    private class_2338 currentTarget;
    /**
     * Fails the task above 220 while searching or above 80 while waiting for a tool; its parity
     * also picks the strafe side and the yaw sign during stuck recovery.
     */
    private int idleTicks;
    /**
     * Rises by one per blocked tick and falls by one per clear tick, so brief bumps are absorbed
     * and recovery starts only after sustained blocking above 16.
     */
    private int approachStuckTicks;
    /**
     * Never reset, so final drop collection gets at most 80 ticks over the task's life.
     */
    private int completionCollectTicks;

    public MineBlockTask(String blockIdOrTag, int targetCount) {
        this(blockIdOrTag, targetCount, true);
    }

    public MineBlockTask(String blockIdOrTag, int targetCount, boolean requireHarvestable) {
        this.blockIdOrTag = blockIdOrTag;
        // Clamped so that a count of 0 or less still needs one item and the task cannot finish
        // before anything is gathered.
        this.targetCount = Math.max(1, targetCount);
        this.requireHarvestable = requireHarvestable;
    }

    @Override
    public void start(TaskContext context) {
        class_746 player = context.client().field_1724;
        if (player == null) {
            fail("mine failed: no player");
            return;
        }
        startRelevantItemCount = countRelevantItems(player);
        minedCount = 0;
        this.status = "mining " + blockIdOrTag + " 0/" + targetCount;
    }

    @Override
    public void tick(TaskContext context) {
        if (done || failed) {
            return;
        }
        class_746 player = context.client().field_1724;
        if (player == null || context.client().field_1687 == null) {
            fail("mine failed: no world");
            return;
        }
        // Clamped at zero so dropping or using matching items cannot make progress negative; e.g.
        // a baseline of 3 and 7 held now gives 4.
        minedCount = Math.max(0, countRelevantItems(player) - startRelevantItemCount);
        if (minedCount >= targetCount) {
            // Once the target is reached, matching drops within 5.5 are chased for up to 80 ticks,
            // then the task finishes even if some remain.
            class_1542 pending = findNearestRelevantDrop(player, 5.5);
            if (pending != null && completionCollectTicks < 80) {
                completionCollectTicks++;
                TaskUtil.lookAtEntity(player, pending);
                TaskUtil.safeForward(player, context.controls(), true, completionCollectTicks % 2 == 0);
                status = "collecting final drops " + minedCount + "/" + targetCount;
                return;
            }
            finish("mine done");
            return;
        }

        // A hostile within 3.2 overrides everything below: the player closes in beyond 2.2 and
        // otherwise swings only when method_7261(0.0f) is above 0.88 and field_1761 is present.
        class_1309 threat = findImmediateThreat(player, 3.2);
        if (threat != null) {
            TaskUtil.lookAtEntity(player, threat);
            double distance = player.method_19538().method_1022(threat.method_19538());
            if (distance > 2.2) {
                TaskUtil.safeForward(player, context.controls(), true, idleTicks % 2 == 0);
            } else if (player.method_7261(0.0f) > 0.88f && context.client().field_1761 != null) {
                context.client().field_1761.method_2918(player, threat);
                player.method_6104(class_1268.field_5808);
            }
            status = "defending while mining";
            return;
        }

        // Drops within 8 but farther than 1.8 are walked to first; a closer drop is left for
        // pickup while mining continues.
        class_1542 drop = findNearestRelevantDrop(player, 8.0);
        if (drop != null) {
            double distanceToDrop = player.method_19538().method_1022(drop.method_19538());
            if (distanceToDrop > 1.8) {
                TaskUtil.lookAtEntity(player, drop);
                TaskUtil.safeForward(player, context.controls(), true, idleTicks % 2 == 0);
                status = "collecting drops " + minedCount + "/" + targetCount;
                return;
            }
        }

        // Re-validates the stored target each tick, so a block just broken or changed is replaced
        // by the search below.
        if (currentTarget != null) {
            class_2680 state = context.client().field_1687.method_8320(currentTarget);
            if (state.method_26215() || !matches(state)) {
                currentTarget = null;
            }
        }
        if (currentTarget == null) {
            // Logs use radius 8 instead of 10, which scans 17³ = 4913 positions rather than 21³ =
            // 9261.
            currentTarget = findNearestTarget(player, isTreeLikeTarget() ? 8 : 10);
            if (currentTarget == null) {
                // Wanders forward and turns every 45 ticks, alternating sign: at tick 45, 45/45 =
                // 1 is odd, giving -24, and at tick 90 it gives +24.
                idleTicks++;
                TaskUtil.safeForward(player, context.controls(), true, idleTicks % 2 == 0);
                if (idleTicks % 45 == 0) {
                    TaskUtil.nudgeYaw(player, ((idleTicks / 45) % 2 == 0) ? 24.0f : -24.0f);
                }
                status = "searching " + blockIdOrTag + "...";
                if (idleTicks > 220) {
                    fail("mine failed: target not found");
                }
                return;
            }
            idleTicks = 0;
            approachStuckTicks = 0;
        }

        class_2680 targetState = context.client().field_1687.method_8320(currentTarget);
        // Equipped before the harvest check so that check sees the best available tool.
        equipBestHotbarTool(player, targetState);
        // When drops are required and method_29291 holds for the block but the selected item fails
        // method_7305, the task waits and fails after 80 ticks.
        if (requireHarvestable && targetState.method_29291() && !player.method_7305(targetState)) {
            idleTicks++;
            status = "need better tool for " + blockIdOrTag;
            if (idleTicks > 80) {
                fail("mine failed: missing required tool for " + blockIdOrTag);
            }
            return;
        }
        // Measured to the block centre; beyond 4.4 the player walks, otherwise it attacks.
        double distance = player.method_19538().method_1022(class_243.method_24953(currentTarget));
        if (distance > 4.4) {
            TaskUtil.lookAtBlockCenter(player, currentTarget);
            TaskUtil.safeForward(player, context.controls(), true, approachStuckTicks % 2 == 0);
            if (TaskUtil.isBlockedAhead(player, 0.9)) {
                approachStuckTicks++;
            } else {
                approachStuckTicks = Math.max(0, approachStuckTicks - 1);
            }
            // Recovery backs up, jumps and strafes to the side given by idleTicks parity, turning
            // 20 degrees the same way.
            if (approachStuckTicks > 16) {
                context.controls().clear();
                context.controls().back = true;
                context.controls().jump = true;
                if (idleTicks % 2 == 0) {
                    context.controls().left = true;
                } else {
                    context.controls().right = true;
                }
                TaskUtil.nudgeYaw(player, idleTicks % 2 == 0 ? 20.0f : -20.0f);
                // Counted so the next recovery goes the other way.
                idleTicks++;
                approachStuckTicks = 0;
            }
            status = "approaching target " + minedCount + "/" + targetCount;
            return;
        }
        TaskUtil.lookAtBlockCenter(player, currentTarget);
        // Attack is held every tick; the resulting item is picked up through drop collection,
        // which raises minedCount.
        context.controls().attack = true;
        status = "mining " + blockIdOrTag + " " + minedCount + "/" + targetCount;
    }

    /**
     * Scans every position in a cube of side 2·radius+1 around the player and keeps the lowest
     * score. The score starts from method_40081 against the player's exact position. For logs, a
     * block 3 above the feet adds 3·3·5 = 45, and a block whose six neighbours all fail
     * hasExposedFace's test adds 10.
     */
    private class_2338 findNearestTarget(class_746 player, int radius) {
        class_243 origin = player.method_19538();
        class_2338 playerPos = player.method_24515();
        class_2338 best = null;
        double bestScore = Double.MAX_VALUE;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    class_2338 pos = playerPos.method_10069(x, y, z);
                    class_2680 state = player.method_37908().method_8320(pos);
                    if (!matches(state)) {
                        continue;
                    }
                    // Skips blocks that no hotbar slot passes method_7305 for, so the search does
                    // not lock onto a block the tool check would reject.
                    if (requireHarvestable && state.method_29291() && !canHarvestWithAnyHotbarTool(player, state)) {
                        continue;
                    }
                    double score = pos.method_40081(origin.field_1352, origin.field_1351, origin.field_1350);
                    if (isTreeLikeTarget()) {
                        // Prefer trunk/lower logs and reachable side geometry.
                        int dy = pos.method_10264() - playerPos.method_10264();
                        if (dy > 1) {
                            score += dy * dy * 5.0;
                        }
                        if (!hasExposedFace(player, pos)) {
                            score += 10.0;
                        }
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
     * An id or tag that fails to parse, or an id that names no block (air), never matches, so the
     * search simply finds nothing.
     */
    private boolean matches(class_2680 state) {
        // A leading "#" means a block tag; the rest is parsed as the tag id.
        if (blockIdOrTag.startsWith("#")) {
            String rawTag = blockIdOrTag.substring(1);
            class_2960 id = class_2960.method_12829(rawTag);
            if (id == null) {
                return false;
            }
            class_6862<class_2248> tag = class_6862.method_40092(class_7924.field_41254, id);
            return state.method_26164(tag);
        }
        class_2960 id = class_2960.method_12829(blockIdOrTag);
        if (id == null) {
            return false;
        }
        // The registry lookup is checked only together with the empty-state test below, which per
        // the doc above excludes ids naming no block.
        class_2248 block = class_7923.field_41175.method_10223(id);
        return !state.method_26215() && state.method_27852(block);
    }

    /**
     * True for any id containing "log", e.g. "minecraft:oak_log" or "#minecraft:logs".
     */
    private boolean isTreeLikeTarget() {
        String lower = blockIdOrTag.toLowerCase();
        return lower.contains("log") || lower.contains("#minecraft:logs");
    }

    /**
     * A position counts as exposed if any of its six neighbours is empty or passes method_45474.
     */
    private boolean hasExposedFace(class_746 player, class_2338 pos) {
        for (class_2350 direction : class_2350.values()) {
            class_2338 neighbor = pos.method_10093(direction);
            class_2680 neighborState = player.method_37908().method_8320(neighbor);
            if (neighborState.method_26215() || neighborState.method_45474()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Selects the fastest hotbar slot for this block. Only a speed above 1.0 (bare hand) counts,
     * and when drops are required only a tool that can harvest it; otherwise the current slot is
     * kept.
     */
    private void equipBestHotbarTool(class_746 player, class_2680 state) {
        // Compares speeds strictly against 1.0, so a slot that only ties bare-hand speed is never
        // chosen. The original slot is restored before the best is applied, so when nothing
        // qualifies the selection is unchanged.
        int previous = player.method_31548().field_7545;
        int bestSlot = -1;
        float bestSpeed = 1.0f;
        for (int i = 0; i < 9; i++) {
            float speed = player.method_31548().method_5438(i).method_7924(state);
            // method_7305 checks the selected slot.
            player.method_31548().field_7545 = i;
            if (speed > bestSpeed && (!requireHarvestable || player.method_7305(state))) {
                bestSpeed = speed;
                bestSlot = i;
            }
        }
        player.method_31548().field_7545 = previous;
        if (bestSlot >= 0) {
            player.method_31548().field_7545 = bestSlot;
        }
    }

    /**
     * The finally block restores the selected slot even on the early true return.
     */
    private boolean canHarvestWithAnyHotbarTool(class_746 player, class_2680 state) {
        int previous = player.method_31548().field_7545;
        try {
            for (int i = 0; i < 9; i++) {
                player.method_31548().field_7545 = i;
                if (player.method_7305(state)) {
                    return true;
                }
            }
            return false;
        } finally {
            player.method_31548().field_7545 = previous;
        }
    }

    /**
     * Searches a box grown by radius, not a sphere, so corners slightly beyond radius count. It
     * keeps the nearest living hostile that fails method_6109, compared by method_5858.
     */
    private class_1309 findImmediateThreat(class_746 player, double radius) {
        double bestDistance = Double.MAX_VALUE;
        class_1588 nearest = null;
        for (class_1588 hostile : player.method_37908().method_8390(
            class_1588.class,
            player.method_5829().method_1014(radius),
            e -> e.method_5805() && !e.method_6109()
        )) {
            double distance = player.method_5858(hostile);
            if (distance < bestDistance) {
                bestDistance = distance;
                nearest = hostile;
            }
        }
        return nearest;
    }

    /**
     * Same box search over item entities, keeping the nearest non-empty stack that counts as a
     * relevant drop.
     */
    private class_1542 findNearestRelevantDrop(class_746 player, double radius) {
        class_1542 best = null;
        double bestDist = Double.MAX_VALUE;
        for (class_1542 entity : player.method_37908().method_8390(
            class_1542.class,
            player.method_5829().method_1014(radius),
            e -> !e.method_6983().method_7960() && matchesRelevantDrop(e.method_6983())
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
     * Sums stack sizes over every inventory slot up to method_5439, not only the hotbar.
     */
    private int countRelevantItems(class_746 player) {
        int total = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_7960()) {
                continue;
            }
            if (matchesRelevantDrop(stack)) {
                total += stack.method_7947();
            }
        }
        return total;
    }

    /**
     * Maps the target id to the items it yields. Any tag other than "#minecraft:logs" matches
     * nothing, so minedCount stays 0 and such a task can end only by failure.
     */
    private boolean matchesRelevantDrop(class_1799 stack) {
        if (blockIdOrTag.startsWith("#")) {
            if (blockIdOrTag.equals("#minecraft:logs")) {
                return stack.method_31573(class_3489.field_15539);
            }
            return false;
        }
        // Cases compare the lower-cased id, but the default branch parses the id as given.
        return switch (blockIdOrTag.toLowerCase()) {
            case "minecraft:stone" -> stack.method_31574(class_1802.field_20412) || stack.method_31574(class_1802.field_20391);
            case "minecraft:coal_ore", "minecraft:deepslate_coal_ore" -> stack.method_31574(class_1802.field_8713);
            case "minecraft:iron_ore", "minecraft:deepslate_iron_ore" -> stack.method_31574(class_1802.field_33400) || stack.method_31574(class_1802.field_8599);
            case "minecraft:gold_ore", "minecraft:deepslate_gold_ore" -> stack.method_31574(class_1802.field_33402) || stack.method_31574(class_1802.field_8775);
            case "minecraft:diamond_ore", "minecraft:deepslate_diamond_ore" -> stack.method_31574(class_1802.field_8477) || stack.method_31574(class_1802.field_8787);
            case "minecraft:obsidian" -> stack.method_31574(class_1802.field_8281);
            default -> {
                class_2960 parsed = class_2960.method_12829(blockIdOrTag);
                if (parsed == null) {
                    yield false;
                }
                // The same id is looked up as an item; a result equal to field_8162 is treated as
                // no match.
                class_1792 item = class_7923.field_41178.method_10223(parsed);
                yield item != class_1802.field_8162 && stack.method_31574(item);
            }
        };
    }
}
