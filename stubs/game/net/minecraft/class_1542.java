// Stand-in for Minecraft's class_1542 (ItemEntity): a stack lying on the ground.
package net.minecraft;

public class class_1542 extends class_1297 {
    private final class_1799 stack;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_7923.field_41177.get("item"), world, x, y, z);
        this.stack = stack;
        width = 0.25f;
        height = 0.25f;
    }

    public class_1799 method_6983() {
        return stack;
    }
}
