// Stand-in for Minecraft's class_1792 (Item): identity plus the data the host sets (tags, mining speeds, harvests).
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class class_1792 {
    public final Set<class_6862<class_1792>> tags = new HashSet<>();
    /** Blocks this item mines faster than a hand, with its speed. */
    public final Map<class_2248, Float> miningSpeeds = new HashMap<>();
    /** Blocks that drop when mined with this item. */
    public final Set<class_2248> harvests = new HashSet<>();

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }
}
