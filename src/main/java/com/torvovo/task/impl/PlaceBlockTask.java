/*
 * Places the block named by blockId beside, above or below the player, as RelativePlacement picks.
 * Each tick parses the id and makes sure the item sits in slots 0-8, swapping it in from slots
 * 9-35 when needed. It then selects that slot, checks the target, picks a support neighbour and
 * side, turns toward the target and sends method_2896 with a class_3965 built on the support. The
 * task finishes only when the target then holds the item's block; otherwise it stays running and
 * repeats the whole sequence next tick.
 */
package com.torvovo.task.impl;

import com.torvovo.task.TaskContext;

import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3965;
import net.minecraft.class_746;
import net.minecraft.class_7923;

public final class PlaceBlockTask extends BaseTask {
    private final String blockId;
    private final RelativePlacement relativePlacement;

    public PlaceBlockTask(String blockId, RelativePlacement relativePlacement) {
        this.blockId = blockId;
        this.relativePlacement = relativePlacement;
    }

    @Override
    public void start(TaskContext context) {
        status = "placing " + blockId;
    }

    @Override
    public void tick(TaskContext context) {
        if (done || failed) {
            return;
        }
        class_746 player = context.client().field_1724;
        if (player == null || context.client().field_1761 == null) {
            fail("place failed: no player");
            return;
        }

        class_2960 id = class_2960.method_12829(blockId);
        if (id == null) {
            fail("place failed: bad block id");
            return;
        }
        class_1792 item = class_7923.field_41178.method_10223(id);
        // Only class_1747 items pass; the pattern variable block supplies, through method_7711,
        // the block the target is compared against after the use call.
        if (!(item instanceof class_1747 block)) {
            fail("place failed: item is not placeable");
            return;
        }
        // Slots 0-8 are searched first; moveItemToHotbar runs only when none holds the item, and
        // -1 from both fails the task.
        int slot = findHotbarSlot(player.method_31548(), item);
        if (slot < 0) {
            slot = moveItemToHotbar(context, player, item);
            if (slot < 0) {
                fail("place failed: block not in inventory");
                return;
            }
        }
        // SelectSlotTask writes this same field, so the slot set here is the one in effect when
        // method_2896 is sent below.
        player.method_31548().field_7545 = slot;
        class_2338 target = resolveTarget(player);

        // A target that fails method_45474 ends the task at once, with no retry on later ticks.
        if (!player.method_37908().method_8320(target).method_45474()) {
            fail("place failed: target occupied");
            return;
        }
        // Prefer the block below as support, otherwise any solid neighbour.
        class_2338 support = target.method_10074();
        class_2350 side = class_2350.field_11036;
        // When the block below passes method_26215, the loop takes the first neighbour in
        // class_2350.values() order that does not, and side comes from that direction's
        // method_10153. If every neighbour passes, the block below and field_11036 are kept.
        if (player.method_37908().method_8320(support).method_26215()) {
            for (class_2350 direction : class_2350.values()) {
                class_2338 candidate = target.method_10093(direction);
                if (!player.method_37908().method_8320(candidate).method_26215()) {
                    support = candidate;
                    side = direction.method_10153();
                    break;
                }
            }
        }
        // lookAt moves yaw and pitch only halfway per call, so the use below can be sent before
        // the view fully points at the target.
        TaskUtil.lookAt(player, class_243.method_24953(target));
        class_3965 hit = new class_3965(class_243.method_24953(support), side, support, false);
        context.client().field_1761.method_2896(player, class_1268.field_5808, hit);

        class_2248 placed = block.method_7711();
        // The world is read right after the call; if the block is not there yet, status gets a
        // trailing "..." and the next tick starts again from the id lookup.
        if (player.method_37908().method_8320(target).method_27852(placed)) {
            finish("placed " + blockId);
        } else {
            status = "placing " + blockId + "...";
        }
    }

    /**
     * Offsets from method_24515, with FRONT stepping along method_5735; the switch has one case
     * per RelativePlacement constant, so a new constant needs a case here.
     */
    private class_2338 resolveTarget(class_746 player) {
        class_2338 base = player.method_24515();
        return switch (relativePlacement) {
            case FRONT -> base.method_10093(player.method_5735());
            case UP -> base.method_10084();
            case DOWN -> base.method_10074();
        };
    }

    private int findHotbarSlot(class_1661 inventory, class_1792 item) {
        for (int i = 0; i < 9; i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack.method_31574(item)) {
                return i;
            }
        }
        return -1;
    }

    private int moveItemToHotbar(TaskContext context, class_746 player, class_1792 item) {
        if (context.client().field_1761 == null) {
            return -1;
        }

        class_1703 handler = player.field_7512;
        // Only a handler whose field_7763 is 0 is used, since inventoryToScreenSlot's numbering is
        // laid out for that screen.
        if (handler == null || handler.field_7763 != 0) {
            return -1;
        }

        class_1661 inventory = player.method_31548();
        int sourceInventorySlot = -1;
        // Main inventory only (9-35): armour and off-hand slots have other screen slots.
        for (int i = 9; i < 36; i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack.method_31574(item)) {
                sourceInventorySlot = i;
                break;
            }
        }
        if (sourceInventorySlot < 0) {
            return -1;
        }

        // The selected slot is the default target; when it holds a different non-empty stack, the
        // first empty slot 0-8 is used instead, and if none is empty the selected slot's stack
        // gets swapped out.
        int hotbarTarget = inventory.field_7545;
        class_1799 selected = inventory.method_5438(hotbarTarget);
        if (!selected.method_7960() && !selected.method_31574(item)) {
            int emptyHotbar = findEmptyHotbarSlot(inventory);
            if (emptyHotbar >= 0) {
                hotbarTarget = emptyHotbar;
            }
        }

        int sourceScreenSlot = inventoryToScreenSlot(sourceInventorySlot);
        // For source slot 20 and hotbarTarget 3, this sends screen slot 20 with button 3 and
        // action field_7791.
        context.client().field_1761.method_2906(handler.field_7763, sourceScreenSlot, hotbarTarget, class_1713.field_7791, player);

        // If hotbarTarget does not hold the item after the click, a scan of slots 0-8 decides, and
        // it may return -1.
        if (inventory.method_5438(hotbarTarget).method_31574(item)) {
            return hotbarTarget;
        }
        return findHotbarSlot(inventory, item);
    }

    private int findEmptyHotbarSlot(class_1661 inventory) {
        for (int i = 0; i < 9; i++) {
            if (inventory.method_5438(i).method_7960()) {
                return i;
            }
        }
        return -1;
    }

    // In the player screen the hotbar sits after the main inventory rows.
    private int inventoryToScreenSlot(int inventorySlot) {
        if (inventorySlot < 9) {
            return 36 + inventorySlot;
        }
        return inventorySlot;
    }
}
