// Stand-in for Minecraft's class_1860 (Recipe): type, output and grid size under the names the mod reflects on.
package net.minecraft;

public class class_1860 {
    private final class_3956 type;
    private final class_1799 output;
    private final int width;
    private final int height;

    public class_1860(String type, class_1799 output, int width, int height) {
        this.type = new class_3956(type);
        this.output = output;
        this.width = width;
        this.height = height;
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

    @Override
    public String toString() {
        return output.method_7909().toString();
    }
}
