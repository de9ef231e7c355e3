// Stand-in for Minecraft's class_1720 (AbstractFurnaceScreenHandler): 0 input, 1 fuel, 2 output, 3-29 main, 30-38 hotbar.
package net.minecraft;

public class class_1720 extends class_1703 {
    public class_1720(int syncId, class_1661 inventory) {
        super(syncId, 3, inventory);
    }

    /** Fuel (#coals, blaze rod, lava bucket) goes to slot 1, anything else to slot 0. */
    @Override
    protected int quickMoveTarget(class_1799 stack) {
        boolean fuel = stack.method_31573(class_3489.field_17487) || stack.method_31574(class_1802.field_8894)
                || stack.method_31574(class_1802.field_8187);
        // Minecraft never sends unsmeltable items to 0.
        return fuel ? 1 : 0;
    }
}
