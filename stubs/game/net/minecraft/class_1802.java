// Stand-in for Minecraft's class_1802 (Items): the item constants the mod names; an id that is also a block gives a class_1747.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air");
    public static final class_1792 field_8600 = register("stick");
    public static final class_1792 field_8465 = register("crafting_table");
    public static final class_1792 field_8732 = register("furnace");
    public static final class_1792 field_20412 = register("cobblestone");
    public static final class_1792 field_20391 = register("stone");
    public static final class_1792 field_8713 = register("coal");
    public static final class_1792 field_8665 = register("charcoal");
    public static final class_1792 field_33400 = register("raw_iron");
    public static final class_1792 field_8620 = register("iron_ingot");
    public static final class_1792 field_8599 = register("iron_ore");
    public static final class_1792 field_33402 = register("raw_gold");
    public static final class_1792 field_8695 = register("gold_ingot");
    public static final class_1792 field_8775 = register("gold_ore");
    public static final class_1792 field_8477 = register("diamond");
    public static final class_1792 field_8787 = register("diamond_ore");
    public static final class_1792 field_8281 = register("obsidian");
    public static final class_1792 field_8255 = register("shield");
    public static final class_1792 field_8894 = register("blaze_rod");
    public static final class_1792 field_8183 = register("blaze_powder");
    public static final class_1792 field_8634 = register("ender_pearl");
    public static final class_1792 field_8449 = register("ender_eye");
    public static final class_1792 field_8187 = register("lava_bucket");
    public static final class_1792 field_8647 = register("wooden_pickaxe");
    public static final class_1792 field_8387 = register("stone_pickaxe");
    public static final class_1792 field_8403 = register("iron_pickaxe");
    public static final class_1792 field_8377 = register("diamond_pickaxe");
    public static final class_1792 field_22024 = register("netherite_pickaxe");
    public static final class_1792 field_8091 = register("wooden_sword");
    public static final class_1792 field_8528 = register("stone_sword");
    public static final class_1792 field_8371 = register("iron_sword");
    public static final class_1792 field_8802 = register("diamond_sword");
    public static final class_1792 field_22022 = register("netherite_sword");

    static {
        register("oak_log").tags.add(class_3489.field_15539);
        register("oak_planks").tags.add(class_3489.field_15537);
        register("birch_log").tags.add(class_3489.field_15539);
        register("birch_planks").tags.add(class_3489.field_15537);
        register("golden_pickaxe");
        field_8713.tags.add(class_3489.field_17487);
        field_8665.tags.add(class_3489.field_17487);
    }

    private class_1802() {
    }

    private static class_1792 register(String id) {
        class_2248 block = class_7923.field_41175.method_10223(class_2960.method_12829(id));
        boolean isBlock = block != class_7923.field_41175.get("air");
        return class_7923.field_41178.register(id, isBlock ? new class_1747(block) : new class_1792());
    }
}
