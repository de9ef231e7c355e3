// Stand-in for Minecraft's class_1713 (SlotActionType): the two click kinds the mod sends.
package net.minecraft;

public enum class_1713 {
    field_7794("QUICK_MOVE"),
    field_7791("SWAP");

    private final String name;

    class_1713(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
