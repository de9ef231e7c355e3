// Stand-in for Minecraft's class_2378 (Registry): ids to values and back.
package net.minecraft;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class class_2378<T> {
    private final Map<class_2960, T> byId = new HashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    public T method_10223(class_2960 id) {
        return byId.get(id);
    }

    public class_2960 method_10221(T value) {
        return ids.get(value);
    }

    /** Host side: "oak_log" or "minecraft:oak_log". */
    public T get(String id) {
        return method_10223(class_2960.method_12829(id));
    }

    public <V extends T> V register(String id, V value) {
        class_2960 key = class_2960.method_12829(id);
        // A repeated id replaces the old value; Minecraft's registry rejects duplicate keys.
        byId.put(key, value);
        ids.put(value, key);
        return value;
    }
}
