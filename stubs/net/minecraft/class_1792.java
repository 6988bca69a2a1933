// Stand-in for Minecraft's Item (class_1792): an id, a display name and a maximum stack size.
package net.minecraft;

public class class_1792 implements class_1935 {
    private final class_2960 id;
    private final String name;
    private final int maxCount;

    public class_1792(class_2960 id, String name, int maxCount) {
        this.id = id;
        this.name = name;
        this.maxCount = maxCount;
    }

    /** getName */
    public class_2561 method_7848() { return class_2561.method_43470(name); }

    /** getMaxCount */
    public int method_7882() { return maxCount; }

    @Override public class_1792 method_8389() { return this; }

    public class_2960 getId() { return id; }

    @Override public String toString() { return id.toString(); }
}
