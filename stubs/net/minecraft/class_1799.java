// Stand-in for Minecraft's ItemStack (class_1799): an item, a count and its data components.
// Encoding gives {id, count, components} and decoding reads it back.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799(class_1802.AIR, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? class_1802.AIR : item.method_8389();
        this.count = count;
    }

    /** set a component */
    public <T> T method_57379(class_9331<? super T> type, T value) {
        return cast(components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) { return (T) o; }

    public <T> T get(class_9331<? extends T> type) { return cast(components.get(type)); }

    /** isEmpty */
    public boolean method_7960() { return item == class_1802.AIR || count <= 0; }

    /** getItem */
    public class_1792 method_7909() { return method_7960() ? class_1802.AIR : item; }

    /** copy */
    public class_1799 method_7972() { return method_46651(count); }

    /** copyWithCount */
    public class_1799 method_46651(int count) {
        // An empty stack is still copied with its item and components here, whereas Minecraft's
        // copyWithCount returns EMPTY for an empty stack.
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** getCount */
    public int method_7947() { return method_7960() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    /** decrement */
    public void method_7934(int amount) { count -= amount; }

    /** getName: the custom name, else the item's name */
    public class_2561 method_7964() {
        class_2561 custom = get(class_9334.field_49631);
        return custom != null ? custom : item.method_7848();
    }

    /** getMaxCount */
    public int method_7914() { return item.method_7882(); }

    /** Same item and same components, so the two stacks may merge. */
    public static boolean canMerge(class_1799 a, class_1799 b) {
        // Only the custom name and profile components take part, since encodeComponents writes no
        // others; Minecraft compares every component.
        return a.item == b.item && a.encodeComponents().toString().equals(b.encodeComponents().toString());
    }

    /** encode */
    public class_2520 method_57358(class_7225.class_7874 registries) {
        // An empty stack is encoded like any other here, whereas Minecraft throws when asked to
        // encode an empty stack.
        class_2487 nbt = new class_2487();
        nbt.put("id", class_7923.field_41178.method_10221(item).toString());
        nbt.put("count", count);
        class_2487 comps = encodeComponents();
        if (!comps.entries().isEmpty()) nbt.put("components", comps);
        return nbt;
    }

    private class_2487 encodeComponents() {
        class_2487 comps = new class_2487();
        class_2561 name = get(class_9334.field_49631);
        if (name != null) comps.put(class_9334.field_49631.getId(), name.getString());
        class_9296 profile = get(class_9334.field_49617);
        if (profile != null) {
            class_2487 p = new class_2487();
            p.put("id", String.valueOf(profile.profile().getId()));
            p.put("name", profile.profile().getName());
            comps.put(class_9334.field_49617.getId(), p);
        }
        return comps;
    }

    /** fromNbt: empty when the data names no known item */
    public static Optional<class_1799> method_57360(class_7225.class_7874 registries, class_2520 element) {
        if (!(element instanceof class_2487 nbt) || !nbt.contains("id")) return Optional.empty();
        class_2960 id = class_2960.method_12829(nbt.getString("id"));
        class_1792 item = class_7923.field_41178.method_10223(id);
        if (item == class_1802.AIR) return Optional.empty();
        class_1799 stack = new class_1799(item, nbt.contains("count") ? nbt.getInt("count") : 1);
        class_2487 comps = nbt.getCompound("components");
        if (comps.contains(class_9334.field_49631.getId()))
            stack.method_57379(class_9334.field_49631, class_2561.method_43470(comps.getString(class_9334.field_49631.getId())));
        if (comps.contains(class_9334.field_49617.getId())) {
            class_2487 p = comps.getCompound(class_9334.field_49617.getId());
            stack.method_57379(class_9334.field_49617, new class_9296(new GameProfile(UUID.fromString(p.getString("id")), p.getString("name"))));
        }
        return Optional.of(stack);
    }

    @Override
    public String toString() {
        class_2561 custom = get(class_9334.field_49631);
        // Gives "id xCOUNT" plus any custom name; Minecraft's ItemStack prints the count, a space
        // and the item.
        return class_7923.field_41178.method_10221(method_7909()) + " x" + method_7947()
                + (custom != null ? " \"" + custom.getString().replaceAll("§.", "").replace("\n", " | ") + "\"" : "");
    }
}
