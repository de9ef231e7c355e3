/*
 * Sets the pressed state of key fields on a class_315 options object, so that they follow a
 * ControlState rather than physical input. apply copies the nine flags forward, back, left, right,
 * jump, sprint, sneak, attack and use onto their keys. It also sets five further keys, and every
 * hotbar key in field_1852, to false. releaseAll sets all of those keys to false without needing a
 * state.
 */
package com.torvovo.control;

import net.minecraft.class_304;
import net.minecraft.class_315;

public final class InputController {
    private InputController() {
    }

    /**
     * Every call writes each key once, so a flag cleared in state since the previous call is
     * released here as well; the keys end up matching state whatever an earlier call set.
     */
    public static void apply(class_315 options, ControlState state) {
        options.field_1894.method_23481(state.forward);
        options.field_1881.method_23481(state.back);
        options.field_1913.method_23481(state.left);
        options.field_1849.method_23481(state.right);
        options.field_1903.method_23481(state.jump);
        options.field_1867.method_23481(state.sprint);
        options.field_1832.method_23481(state.sneak);
        options.field_1886.method_23481(state.attack);
        options.field_1904.method_23481(state.use);

        // These keys are not driven by the control state; keep them released.
        options.field_1871.method_23481(false);
        options.field_1822.method_23481(false);
        options.field_1831.method_23481(false);
        options.field_1869.method_23481(false);
        options.field_1890.method_23481(false);
        // Each entry of the field_1852 array is cleared; an empty array leaves nothing to do.
        for (class_304 hotbarKey : options.field_1852) {
            hotbarKey.method_23481(false);
        }
    }

    /**
     * After this returns, every key that apply writes is released, including the nine driven by
     * state.
     */
    public static void releaseAll(class_315 options) {
        options.field_1894.method_23481(false);
        options.field_1881.method_23481(false);
        options.field_1913.method_23481(false);
        options.field_1849.method_23481(false);
        options.field_1903.method_23481(false);
        options.field_1867.method_23481(false);
        options.field_1832.method_23481(false);
        options.field_1886.method_23481(false);
        options.field_1904.method_23481(false);
        options.field_1871.method_23481(false);
        options.field_1822.method_23481(false);
        options.field_1831.method_23481(false);
        options.field_1869.method_23481(false);
        options.field_1890.method_23481(false);
        for (class_304 hotbarKey : options.field_1852) {
            hotbarKey.method_23481(false);
        }
    }
}
