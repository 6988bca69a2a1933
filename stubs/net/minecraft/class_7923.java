// Stand-in for Minecraft's Registries (class_7923): the item registry only.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_7923 {
    /** ITEM */
    public static final ItemRegistry field_41178 = new ItemRegistry();

    public static class ItemRegistry {
        private final Map<class_2960, class_1792> items = new LinkedHashMap<>();

        void add(class_1792 item) { items.put(item.getId(), item); }

        /** get: air for an unknown id */
        public class_1792 method_10223(class_2960 id) {
            class_1802.load();
            class_1792 item = id == null ? null : items.get(id);
            return item != null ? item : class_1802.AIR;
        }

        /** getId */
        public class_2960 method_10221(class_1792 item) { return item.getId(); }
    }
}
