// Stand-in for Minecraft's class_7923 (Registries): the block, item and entity-type registries with the ids the mod uses.
package net.minecraft;

import java.lang.invoke.MethodHandles;

public final class class_7923 {
    public static final class_7922<class_2248> field_41175 = new class_7922<>("air");
    public static final class_7922<class_1792> field_41178 = new class_7922<>("air");
    public static final class_7922<class_1299<?>> field_41177 = new class_7922<>("pig");

    static {
        // Only these blocks exist here; any other block id gives air, the default.
        field_41175.register("air", new class_2248(false, false));
        field_41175.register("crafting_table", new class_2248(true, false));
        field_41175.register("oak_log", new class_2248(true, false)).tags.add(class_3481.field_15475);
        for (String id : "stone furnace coal_ore iron_ore gold_ore diamond_ore obsidian".split(" ")) {
            field_41175.register(id, new class_2248(true, true));
        }
        for (String id : "pig player item zombie skeleton creeper spider enderman blaze wither_skeleton ender_dragon".split(" ")) {
            field_41177.register(id, new class_1299<>());
        }
        // Items register themselves in class_1802 once the block registry is filled.
        try {
            MethodHandles.lookup().ensureInitialized(class_1802.class);
        } catch (IllegalAccessException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private class_7923() {
    }
}
