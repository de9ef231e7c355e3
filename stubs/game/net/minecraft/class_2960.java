// Stand-in for Minecraft's class_2960 (Identifier): "namespace:path", namespace "minecraft" when left out.
package net.minecraft;

public final class class_2960 {
    private final String id;

    private class_2960(String id) {
        this.id = id;
    }

    /** null when the text has characters an identifier may not hold. */
    public static class_2960 method_12829(String text) {
        String full = text.contains(":") ? text : "minecraft:" + text;
        return full.matches("[a-z0-9_.-]+:[a-z0-9_./-]+") ? new class_2960(full) : null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2960 that && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
