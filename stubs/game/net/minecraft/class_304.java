// Stand-in for Minecraft's class_304 (KeyBinding): a named key and whether it is held.
package net.minecraft;

public class class_304 {
    public final String name;
    private boolean pressed;

    public class_304(String name) {
        this.name = name;
    }

    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean method_1434() {
        return pressed;
    }
}
