// Stand-in for Minecraft's class_2350 (Direction): the six faces in vanilla order, and the horizontal group.
package net.minecraft;

import java.util.Iterator;
import java.util.List;

public enum class_2350 {
    field_11033("down", 0, -1, 0),
    field_11036("up", 0, 1, 0),
    field_11043("north", 0, 0, -1),
    field_11035("south", 0, 0, 1),
    field_11039("west", -1, 0, 0),
    field_11034("east", 1, 0, 0);

    private final String name;
    final int dx;
    final int dy;
    final int dz;

    class_2350(String name, int dx, int dy, int dz) {
        this.name = name;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /** Opposites sit in pairs: down/up, north/south, west/east. */
    public class_2350 method_10153() {
        return values()[ordinal() ^ 1];
    }

    /** The horizontal face nearest to a yaw: 0 south, 90 west, 180 north, -90 east. */
    static class_2350 fromYaw(float yaw) {
        class_2350[] byQuarter = {field_11035, field_11039, field_11043, field_11034};
        return byQuarter[(int) Math.floor(yaw / 90.0 + 0.5) & 3];
    }

    @Override
    public String toString() {
        return name;
    }

    public enum class_2353 implements Iterable<class_2350> {
        field_11062;

        @Override
        public Iterator<class_2350> iterator() {
            return List.of(field_11043, field_11034, field_11035, field_11039).iterator();
        }
    }
}
