// Stand-in for Minecraft's class_315 (GameOptions): the key bindings the mod drives, also listed in `keys`.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_315 {
    public final List<class_304> keys = new ArrayList<>();
    public final class_304 field_1894 = key("forward");
    public final class_304 field_1881 = key("back");
    public final class_304 field_1913 = key("left");
    public final class_304 field_1849 = key("right");
    public final class_304 field_1903 = key("jump");
    public final class_304 field_1867 = key("sprint");
    public final class_304 field_1832 = key("sneak");
    public final class_304 field_1886 = key("attack");
    public final class_304 field_1904 = key("use");
    public final class_304 field_1871 = key("pickItem");
    public final class_304 field_1822 = key("inventory");
    public final class_304 field_1831 = key("swapHands");
    public final class_304 field_1869 = key("drop");
    public final class_304 field_1890 = key("chat");
    public final class_304[] field_1852 = new class_304[9];

    public class_315() {
        for (int i = 0; i < field_1852.length; i++) {
            field_1852[i] = key("hotbar." + (i + 1));
        }
    }

    /**
     * Names lack Minecraft's "key." translation prefix, e.g. forward rather than key.forward, and
     * carry no default key code.
     */
    private class_304 key(String name) {
        class_304 key = new class_304(name);
        keys.add(key);
        return key;
    }
}
