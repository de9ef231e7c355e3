/*
 * Mines a block or tag through BaritoneBridge and measures progress by inventory growth. Start
 * records how many matching items the inventory holds, and each tick counts again and treats the
 * difference as mined. Driving is renewed every tick, and the mine command is re-sent on a stall
 * or every 150 ticks. Reaching the goal or the timeout stops the bridge, and cancel stops it as
 * well.
 */
package com.torvovo.task.impl;

import com.torvovo.TorvoVoClient;
import com.torvovo.baritone.BaritoneBridge;
import com.torvovo.task.TaskContext;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3489;
import net.minecraft.class_6862;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class BaritoneMineTask extends BaseTask {
    private final String blockIdOrTag;
    private final int targetCount;
    private int startRelevantCount;
    private int mined;
    private int ticks;
    private int lastProgressTick;
    private int timeoutTicks;

    public BaritoneMineTask(String blockIdOrTag, int targetCount) {
        this.blockIdOrTag = blockIdOrTag;
        this.targetCount = Math.max(1, targetCount);
    }

    @Override
    public void start(TaskContext context) {
        TorvoVoClient client = TorvoVoClient.getInstance();
        BaritoneBridge bridge = client == null ? null : client.getBaritoneBridge();
        class_746 player = context.client().field_1724;
        if (bridge == null || !bridge.isReady() || player == null) {
            fail("baritone mine unavailable");
            return;
        }

        startRelevantCount = countRelevant(player);
        mined = 0;
        // The timeout is 65 ticks per item with a floor of 240: 3 items give 240 and 10 items give
        // 650.
        timeoutTicks = Math.max(240, targetCount * 65);

        if (!bridge.mine(blockIdOrTag)) {
            fail("baritone mine command failed");
            return;
        }

        bridge.keepDriving(4500L);
        lastProgressTick = 0;
        this.status = "baritone mine " + blockIdOrTag + " 0/" + targetCount;
    }

    @Override
    public void tick(TaskContext context) {
        if (this.done || this.failed) {
            return;
        }

        TorvoVoClient client = TorvoVoClient.getInstance();
        BaritoneBridge bridge = client == null ? null : client.getBaritoneBridge();
        class_746 player = context.client().field_1724;
        if (bridge == null || !bridge.isReady() || player == null) {
            fail("baritone mine lost control");
            return;
        }

        ticks++;
        // The count is clamped at zero, so using up matching items cannot make it negative.
        // Matching items gained from any source also count.
        mined = Math.max(0, countRelevant(player) - startRelevantCount);

        if (mined >= targetCount) {
            bridge.stop();
            finish("mine done");
            return;
        }

        bridge.keepDriving(3200L);

        // Once half the goal is reached, the deadline moves to at least 260 ticks past now. With
        // goal 10 and 5 mined at tick 500, the timeout rises from 650 to 760.
        if (mined > 0 && mined * 2 >= targetCount) {
            timeoutTicks = Math.max(timeoutTicks, ticks + 260);
        }

        // This uses the total mined, not recent gains. Once any item is counted, lastProgressTick
        // keeps catching up, so the 120-tick stall branch below stops firing and only the 150-tick
        // re-issue remains.
        if (mined > 0 && ticks - lastProgressTick > 10) {
            lastProgressTick = ticks;
        }

        // Before anything is mined, the command is re-sent at tick 121, then at tick 150, then at
        // 271. Each send resets lastProgressTick.
        if (ticks - lastProgressTick > 120 || ticks % 150 == 0) {
            bridge.mine(blockIdOrTag);
            lastProgressTick = ticks;
        }

        if (ticks > timeoutTicks) {
            bridge.stop();
            fail("baritone mine timeout " + mined + "/" + targetCount);
            return;
        }

        this.status = "baritone mine " + blockIdOrTag + " " + mined + "/" + targetCount;
    }

    @Override
    public void cancel() {
        TorvoVoClient client = TorvoVoClient.getInstance();
        if (client != null && client.getBaritoneBridge() != null) {
            client.getBaritoneBridge().stop();
        }
    }

    private int countRelevant(class_746 player) {
        int count = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_7960()) {
                continue;
            }
            if (matchesRelevantDrop(stack)) {
                count += stack.method_7947();
            }
        }
        return count;
    }

    private boolean matchesRelevantDrop(class_1799 stack) {
        // Tags are matched against items. "#minecraft:logs" uses class_3489.field_15539 directly;
        // any other tag builds an item tag key from the text after '#'.
        if (blockIdOrTag.startsWith("#")) {
            if (blockIdOrTag.equals("#minecraft:logs")) {
                return stack.method_31573(class_3489.field_15539);
            }
            class_2960 tagId = class_2960.method_12829(blockIdOrTag.substring(1));
            if (tagId == null) {
                return false;
            }
            class_6862<class_1792> tag = class_6862.method_40092(class_7924.field_41197, tagId);
            return stack.method_31573(tag);
        }

        // Each listed block id maps to one or two fixed items. Any other id is looked up in
        // class_7923.field_41178 and counts only stacks of that item.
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
                class_1792 item = class_7923.field_41178.method_10223(parsed);
                // A lookup that yields class_1802.field_8162 matches no stack.
                yield item != class_1802.field_8162 && stack.method_31574(item);
            }
        };
    }
}
