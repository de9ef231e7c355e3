// Stand-in for Minecraft's class_1588 (HostileEntity): any hostile mob, its kind given by its entity type.
package net.minecraft;

public class class_1588 extends class_1309 {
    public class_1588(class_1299<?> type, class_1937 world, double x, double y, double z) {
        super(type, world, x, y, z);
    }
}
