// Stand-in for Minecraft's class_1309 (LivingEntity).
package net.minecraft;

public class class_1309 extends class_1297 {
    public boolean baby;

    public class_1309(class_1299<?> type, class_1937 world, double x, double y, double z) {
        super(type, world, x, y, z);
    }

    public boolean method_6109() {
        return baby;
    }
}
