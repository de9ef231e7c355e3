// Stand-in for Minecraft's class_1723 (PlayerScreenHandler), syncId 0: 0 result, 1-4 grid, 5-8 armour, 9-35 main, 36-44 hotbar, 45 off-hand.
package net.minecraft;

public class class_1723 extends class_1703 {
    public class_1723(class_1661 inventory) {
        super(0, 5, inventory, 39, 38, 37, 36);
        field_7761.add(new class_1735(inventory.stacks, 40));
    }
}
