// Stand-in for Minecraft's class_1860 (Recipe): type, output, grid size and ingredients under the names the mod reflects on.
package net.minecraft;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public class class_1860 {
    private final class_3956 type;
    private final class_1799 output;
    private final int width;
    private final int height;
    private final List<Predicate<class_1799>> ingredients;

    /** Each ingredient matches stacks of one item. */
    public class_1860(String type, class_1799 output, int width, int height, class_1792... ingredients) {
        this.type = new class_3956(type);
        this.output = output;
        this.width = width;
        this.height = height;
        this.ingredients = Arrays.stream(ingredients).map(item -> (Predicate<class_1799>) stack -> stack.method_31574(item)).toList();
    }

    public class_3956 getType() {
        return type;
    }

    public class_1799 getOutput(class_5455 registryManager) {
        return output.method_7972();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<Predicate<class_1799>> getIngredients() {
        return ingredients;
    }

    @Override
    public String toString() {
        return output.method_7909().toString();
    }
}
