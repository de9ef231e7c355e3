// Stand-in for Minecraft's class_7924 (RegistryKeys): the item and block registry keys.
package net.minecraft;

public final class class_7924 {
    public static final class_5321<class_2378<class_1792>> field_41197 = new class_5321<>(class_2960.method_12829("item"));
    public static final class_5321<class_2378<class_2248>> field_41254 = new class_5321<>(class_2960.method_12829("block"));

    private class_7924() {
    }
}
