// Stand-in for Minecraft's class_3956 (RecipeType): its id as text, e.g. "crafting".
package net.minecraft;

public final class class_3956 {
    private final String id;

    public class_3956(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
