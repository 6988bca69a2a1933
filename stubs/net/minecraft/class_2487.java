// Stand-in for Minecraft's NbtCompound (class_2487): named values (text, int, long, compound or
// list); toString() gives the text form that class_2522 reads back.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2487 implements class_2520 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public class_2487() {}

    /**
     * Stores any Java object as is, where Minecraft's NbtCompound takes only NbtElement values.
     */
    public void put(String key, Object value) { values.put(key, value); }
    public boolean contains(String key) { return values.containsKey(key); }
    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }
    public int getInt(String key) { return values.get(key) instanceof Number n ? n.intValue() : 0; }
    public class_2487 getCompound(String key) { return values.get(key) instanceof class_2487 c ? c : new class_2487(); }
    public Map<String, Object> entries() { return values; }

    @SuppressWarnings("unchecked")
    public List<Object> getList(String key) { return values.get(key) instanceof List<?> l ? (List<Object>) l : new ArrayList<>(); }

    @Override
    public String toString() { return write(this); }

    private static String write(Object value) {
        if (value instanceof class_2487 c) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<String, Object> e : c.values.entrySet()) {
                if (sb.length() > 1) sb.append(',');
                // Every key is quoted here, while Minecraft quotes a key only when it holds
                // characters a plain key cannot.
                sb.append(quote(e.getKey())).append(':').append(write(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List<?> list) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : list) {
                if (sb.length() > 1) sb.append(',');
                sb.append(write(o));
            }
            return sb.append(']').toString();
        }
        if (value instanceof Long l) return l + "L";
        if (value instanceof Number n) return n.toString();
        return quote(String.valueOf(value));
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
