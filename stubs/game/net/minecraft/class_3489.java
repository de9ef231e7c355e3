// Stand-in for Minecraft's class_3489 (ItemTags): logs, planks, coals.
package net.minecraft;

public final class class_3489 {
    public static final class_6862<class_1792> field_15539 = class_6862.method_40092(class_7924.field_41197, class_2960.method_12829("logs"));
    public static final class_6862<class_1792> field_15537 = class_6862.method_40092(class_7924.field_41197, class_2960.method_12829("planks"));
    public static final class_6862<class_1792> field_17487 = class_6862.method_40092(class_7924.field_41197, class_2960.method_12829("coals"));

    private class_3489() {
    }
}
