// Stand-in for Minecraft's class_3532 (MathHelper): wrapDegrees and clamp.
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    public static float method_15393(float degrees) {
        float wrapped = degrees % 360.0f;
        if (wrapped >= 180.0f) {
            wrapped -= 360.0f;
        }
        if (wrapped < -180.0f) {
            wrapped += 360.0f;
        }
        return wrapped;
    }

    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }
}
