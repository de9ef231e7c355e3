// Stand-in for Minecraft's class_1799 (ItemStack): an item and a count.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private final class_1792 item;
    private int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    /** Air once the stack is empty. */
    public class_1792 method_7909() {
        return count <= 0 ? class_1802.field_8162 : item;
    }

    public boolean method_7960() {
        return count <= 0 || item == class_1802.field_8162;
    }

    public int method_7947() {
        return count;
    }

    public void method_7934(int amount) {
        count -= amount;
    }

    public class_1799 method_7972() {
        return new class_1799(item, count);
    }

    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        return method_7909().tags.contains(tag);
    }

    /** The item's mining-table entry for the block, 1.0 when it has none. */
    public float method_7924(class_2680 state) {
        return method_7909().miningSpeeds.getOrDefault(state.method_26204(), 1.0f);
    }

    @Override
    public String toString() {
        return count + " " + method_7909();
    }
}
