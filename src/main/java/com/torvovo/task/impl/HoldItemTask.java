/*
 * Selects a hotbar slot holding the given item, all within one tick, or fails. A bare id gets the
 * minecraft: namespace added. The lowest hotbar slot (0 to 8) already holding the item is selected
 * first. Otherwise moveToHotbar clicks the first main-inventory match into a hotbar slot and
 * selects it if the item then shows there. An id that fails to parse or names air fails, as does
 * an item that is nowhere in slots 0 to 35.
 */
package com.torvovo.task.impl;

import com.torvovo.task.TaskContext;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_746;
import net.minecraft.class_7923;

public final class HoldItemTask extends BaseTask {
    private final String itemId;

    public HoldItemTask(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public void start(TaskContext context) {
        this.status = "holding " + itemId;
    }

    @Override
    public void tick(TaskContext context) {
        class_746 player = context.client().field_1724;
        if (player == null) {
            fail("hold failed");
            return;
        }
        // For example, "stick" becomes "minecraft:stick"; an id containing a colon is used as
        // given.
        class_2960 id = class_2960.method_12829(itemId.contains(":") ? itemId : "minecraft:" + itemId);
        if (id == null) {
            fail("hold failed: bad item id");
            return;
        }
        class_1792 item = class_7923.field_41178.method_10223(id);
        // An id that names no item gives air, which would match an empty slot.
        if (item == class_1802.field_8162) {
            fail("hold failed: bad item id");
            return;
        }

        class_1661 inventory = player.method_31548();
        for (int i = 0; i < 9; i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack.method_31574(item)) {
                inventory.field_7545 = i;
                finish("holding " + id);
                return;
            }
        }

        int movedSlot = moveToHotbar(context, player, item);
        if (movedSlot >= 0) {
            inventory.field_7545 = movedSlot;
            finish("holding " + id);
            return;
        }

        fail("hold failed: item not in inventory");
    }

    /**
     * Returns the hotbar index that now holds the item, or -1. The result is -1 when there is no
     * interaction manager, the handler's field_7763 is not 0, no main-inventory slot holds the
     * item, or the click left some other item in the target slot.
     */
    private int moveToHotbar(TaskContext context, class_746 player, class_1792 item) {
        if (context.client().field_1761 == null) {
            return -1;
        }
        class_1703 handler = player.field_7512;
        if (handler == null || handler.field_7763 != 0) {
            return -1;
        }

        class_1661 inventory = player.method_31548();
        int source = -1;
        // Takes the first match in the main inventory, slots 9 to 35, whose screen slots match.
        for (int i = 9; i < 36; i++) {
            if (inventory.method_5438(i).method_31574(item)) {
                source = i;
                break;
            }
        }
        if (source < 0) {
            return -1;
        }

        // Keeps the selected slot as target if it is empty or already holds the item. Otherwise
        // the lowest empty hotbar slot is used, and if none is empty the selected slot is used
        // anyway.
        int target = inventory.field_7545;
        class_1799 selected = inventory.method_5438(target);
        if (!selected.method_7960() && !selected.method_31574(item)) {
            for (int i = 0; i < 9; i++) {
                if (inventory.method_5438(i).method_7960()) {
                    target = i;
                    break;
                }
            }
        }

        // Main inventory indexes match screen slots 9 to 35.
        context.client().field_1761.method_2906(handler.field_7763, source, target, class_1713.field_7791, player);
        // Reads the local inventory right after the click; if the slot does not show the item yet,
        // the result is -1 and the task fails.
        if (inventory.method_5438(target).method_31574(item)) {
            return target;
        }
        return -1;
    }
}
