// Stand-in for Minecraft's class_2556 (MessageType) and its nested class_7602 (Parameters): parameter types only.
package net.minecraft;

public final class class_2556 {
    private class_2556() {
    }

    public static final class class_7602 {
    }
}
