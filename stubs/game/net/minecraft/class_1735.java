// Stand-in for Minecraft's class_1735 (Slot): one place in a menu, backed by a list of stacks.
package net.minecraft;

import java.util.List;

public class class_1735 {
    final List<class_1799> inventory;
    private final int index;

    class_1735(List<class_1799> inventory, int index) {
        this.inventory = inventory;
        this.index = index;
    }

    public boolean method_7681() {
        return !method_7677().method_7960();
    }

    public class_1799 method_7677() {
        return inventory.get(index);
    }

    public void method_7673(class_1799 stack) {
        inventory.set(index, stack);
    }
}
