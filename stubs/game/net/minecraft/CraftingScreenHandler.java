// Stand-in for Minecraft's class_1714 (CraftingScreenHandler), named so its simple name holds "CraftingScreenHandler" as the mod checks: 0 result, 1-9 grid, 10-36 main, 37-45 hotbar.
package net.minecraft;

public class CraftingScreenHandler extends class_1703 {
    public CraftingScreenHandler(int syncId, class_1661 inventory) {
        super(syncId, 10, inventory);
    }
}
