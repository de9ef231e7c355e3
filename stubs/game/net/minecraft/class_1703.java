// Stand-in for Minecraft's class_1703 (ScreenHandler): menu slots (own slots, then player slots) and the two slot clicks.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

public class class_1703 {
    public final int field_7763;
    public final List<class_1735> field_7761 = new ArrayList<>();
    private final List<class_1799> own;
    private final int mainStart;

    /** Own slots first, then the given inventory indices, then main inventory 9-35 and hotbar 0-8. */
    protected class_1703(int syncId, int ownSlots, class_1661 inventory, int... leading) {
        field_7763 = syncId;
        own = new ArrayList<>(Collections.nCopies(ownSlots, class_1799.field_8037));
        IntStream.range(0, ownSlots).forEach(i -> field_7761.add(new class_1735(own, i)));
        mainStart = ownSlots + leading.length;
        IntStream.concat(IntStream.of(leading), IntStream.concat(IntStream.range(9, 36), IntStream.range(0, 9)))
                .forEach(i -> field_7761.add(new class_1735(inventory.stacks, i)));
    }

    public class_1735 method_7611(int index) {
        return field_7761.get(index);
    }

    /** SWAP trades the slot with hotbar slot `button`; QUICK_MOVE sends an own slot to the first free main/hotbar slot. */
    public void method_7593(int index, int button, class_1713 action, class_1657 player) {
        class_1735 slot = method_7611(index);
        class_1799 stack = slot.method_7677();
        if (action == class_1713.field_7791) {
            slot.method_7673(player.method_31548().method_5438(button));
            player.method_31548().method_5447(button, stack);
            return;
        }
        if (stack.method_7960()) {
            return;
        }
        // Moves the whole stack into an empty slot only; Minecraft also tops up matching stacks
        // first.
        int target = slot.inventory == own ? firstFree(mainStart, mainStart + 36) : quickMoveTarget(stack);
        if (target >= 0 && !method_7611(target).method_7681()) {
            method_7611(target).method_7673(stack);
            slot.method_7673(class_1799.field_8037);
        }
    }

    /** The own slot a player stack goes to on QUICK_MOVE, or -1 for none. */
    protected int quickMoveTarget(class_1799 stack) {
        return -1;
    }

    private int firstFree(int from, int to) {
        return IntStream.range(from, to).filter(i -> !method_7611(i).method_7681()).findFirst().orElse(-1);
    }
}
