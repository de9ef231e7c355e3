// Stand-in for Minecraft's class_1657 (PlayerEntity): inventory, open menu, and records of chat shown, swings and drops.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1657 extends class_1309 {
    private final class_1661 inventory = new class_1661();
    public final class_1723 field_7498 = new class_1723(inventory);
    public class_1703 field_7512 = field_7498;
    public float attackCooldown = 1.0f;
    /** Chat lines shown to the player. */
    public final List<String> chat = new ArrayList<>();
    /** Arm swings and dropped items. */
    public final List<String> actions = new ArrayList<>();

    public class_1657(class_1937 world, double x, double y, double z) {
        super(class_7923.field_41177.get("player"), world, x, y, z);
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1799 method_6047() {
        return inventory.method_5438(inventory.field_7545);
    }

    public class_1799 method_6079() {
        return inventory.method_5438(40);
    }

    public float method_7261(float baseTime) {
        // Returns the set field and ignores baseTime; Minecraft computes it from ticks since the
        // last attack.
        return attackCooldown;
    }

    /** True when the block needs no tool or the selected item harvests it. */
    public boolean method_7305(class_2680 state) {
        return !state.method_29291() || method_6047().method_7909().harvests.contains(state.method_26204());
    }

    public void method_7353(class_2561 message, boolean overlay) {
        chat.add(message.getString());
    }

    public boolean method_7290(boolean entireStack) {
        class_1799 stack = method_6047();
        if (stack.method_7960()) {
            return false;
        }
        int count = entireStack ? stack.method_7947() : 1;
        actions.add("drop " + count + " " + stack.method_7909());
        stack.method_7934(count);
        return true;
    }

    public void method_6104(class_1268 hand) {
        actions.add("swing " + hand);
    }
}
