// Stand-in for Minecraft's ComponentType (class_9331): a named kind of item data.
package net.minecraft;

public class class_9331<T> {
    private final String id;

    public class_9331(String id) { this.id = id; }

    public String getId() { return id; }
}
