// Stand-in for Minecraft's class_3610 (FluidState): the stand-in world has no fluids.
package net.minecraft;

public final class class_3610 {
    static final class_3610 EMPTY = new class_3610();

    public boolean method_15769() {
        return true;
    }
}
