// Stand-in for Minecraft's class_2680 (BlockState): answers from its block's plain values.
package net.minecraft;

public final class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    public boolean method_26164(class_6862<class_2248> tag) {
        return block.tags.contains(tag);
    }

    public boolean method_26215() {
        return !block.solid;
    }

    public boolean method_45474() {
        return !block.solid;
    }

    public boolean method_29291() {
        return block.toolRequired;
    }

    /**
     * World and position are ignored here; in Minecraft some blocks' shapes depend on them.
     */
    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return block.solid ? class_265.FULL : class_265.EMPTY;
    }

    public class_3610 method_26227() {
        return class_3610.EMPTY;
    }
}
