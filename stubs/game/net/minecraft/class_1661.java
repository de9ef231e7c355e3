// Stand-in for Minecraft's class_1661 (PlayerInventory): 41 stacks (0-8 hotbar, 9-35 main, 36-39 armour, 40 off-hand).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1661 {
    final List<class_1799> stacks = new ArrayList<>(Collections.nCopies(41, class_1799.field_8037));
    public int field_7545;

    public int method_5439() {
        return stacks.size();
    }

    public class_1799 method_5438(int index) {
        return stacks.get(index);
    }

    public void method_5447(int index, class_1799 stack) {
        stacks.set(index, stack);
    }
}
