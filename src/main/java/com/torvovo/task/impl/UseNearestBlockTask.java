/*
 * Uses the nearest block matching blockId within a radius of 5 of the player. On each tick it
 * scans, turns toward the match with lookAtBlockCenter and sends one method_2896 aimed at it with
 * side field_11036. It then finishes in that same tick. Finding nothing, or an id that fails to
 * parse, fails the task.
 */
package com.torvovo.task.impl;

import com.torvovo.task.TaskContext;

import net.minecraft.class_1268;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3965;
import net.minecraft.class_746;
import net.minecraft.class_7923;

public final class UseNearestBlockTask extends BaseTask {
    private final String blockId;

    public UseNearestBlockTask(String blockId) {
        this.blockId = blockId;
    }

    @Override
    public void start(TaskContext context) {
        status = "using nearest " + blockId;
    }

    @Override
    public void tick(TaskContext context) {
        if (done || failed) {
            return;
        }
        class_746 player = context.client().field_1724;
        if (player == null || context.client().field_1761 == null) {
            fail("use failed: no player");
            return;
        }

        // Radius 5 scans an 11-block cube, 1331 positions; since the tick either fails or
        // finishes, the scan runs once.
        class_2338 target = findNearestBlock(player, 5);
        if (target == null) {
            fail("use failed: no " + blockId + " nearby");
            return;
        }

        // The turn moves only halfway, so the use goes out before the view fully faces the block.
        TaskUtil.lookAtBlockCenter(player, target);
        class_3965 hit = new class_3965(class_243.method_24953(target), class_2350.field_11036, target, false);
        context.client().field_1761.method_2896(player, class_1268.field_5808, hit);
        // Finishes right after sending, without reading the world for any effect.
        finish("used " + blockId);
    }

    private class_2338 findNearestBlock(class_746 player, int radius) {
        // A bad id returns null here, so tick reports it as "no <id> nearby" rather than as a bad
        // id.
        class_2960 id = class_2960.method_12829(blockId);
        if (id == null) {
            return null;
        }
        class_2248 targetBlock = class_7923.field_41175.method_10223(id);

        class_2338 best = null;
        double bestDistSq = Double.MAX_VALUE;
        class_2338 origin = player.method_24515();
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    class_2338 pos = origin.method_10069(x, y, z);
                    class_2680 state = player.method_37908().method_8320(pos);
                    // An id that names no block gives air, which is never taken.
                    if (!state.method_26215() && state.method_27852(targetBlock)) {
                        double distSq = player.method_19538().method_1025(class_243.method_24953(pos));
                        // The strict comparison keeps the first match reached on ties, scanning x,
                        // then y, then z from the negative corner.
                        if (distSq < bestDistSq) {
                            bestDistSq = distSq;
                            best = pos.method_10062();
                        }
                    }
                }
            }
        }
        return best;
    }
}
