// Stand-in for Minecraft's Items (class_1802): the items the mod names, plus air and a few that
// the console can give. Each registers itself in class_7923.field_41178.
package net.minecraft;

public class class_1802 {
    public static final class_1792 AIR = register("air", 64);
    public static final class_1792 field_8871 = register("gray_stained_glass_pane", 64);
    public static final class_1792 field_8106 = register("chest", 64);
    public static final class_1792 field_8695 = register("gold_ingot", 64);
    public static final class_1792 field_8687 = register("emerald", 64);
    public static final class_1792 field_8575 = register("player_head", 64);
    public static final class_1792 field_8840 = register("ender_eye", 64);
    public static final class_1792 field_8397 = register("gold_nugget", 64);
    public static final class_1792 field_8107 = register("arrow", 64);
    public static final class_1792 field_8077 = register("barrier", 64);
    public static final class_1792 field_8529 = register("writable_book", 1);
    public static final class_1792 field_8782 = register("anvil", 64);
    public static final class_1792 field_8407 = register("paper", 64);
    public static final class_1792 field_8803 = register("name_tag", 64);
    public static final class_1792 field_8157 = register("black_stained_glass_pane", 64);
    public static final class_1792 field_8574 = register("egg", 16);
    public static final class_1792 field_8668 = register("nether_star", 64);
    public static final class_1792 field_8143 = register("item_frame", 64);
    public static final class_1792 field_8494 = register("sunflower", 64);
    public static final class_1792 field_19049 = register("lime_dye", 64);
    public static final class_1792 field_19058 = register("red_dye", 64);
    public static final class_1792 field_8736 = register("white_stained_glass_pane", 64);
    public static final class_1792 DIAMOND = register("diamond", 64);
    public static final class_1792 STONE = register("stone", 64);
    public static final class_1792 IRON_INGOT = register("iron_ingot", 64);
    public static final class_1792 APPLE = register("apple", 64);
    public static final class_1792 ENDER_PEARL = register("ender_pearl", 16);
    public static final class_1792 DIAMOND_SWORD = register("diamond_sword", 1);

    /** Loads this class, whose items register themselves on load. */
    static void load() {}

    /**
     * Display names are built from the path by capitalising each underscore-split word, so
     * writable_book gives Writable Book; Minecraft takes them from language files, where that item
     * is Book and Quill.
     */
    private static class_1792 register(String path, int maxCount) {
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        class_1792 item = new class_1792(class_2960.method_12829(path), name.toString(), maxCount);
        class_7923.field_41178.add(item);
        return item;
    }
}
