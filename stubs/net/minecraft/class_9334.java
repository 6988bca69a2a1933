// Stand-in for Minecraft's DataComponentTypes (class_9334): the two the mod sets.
package net.minecraft;

public class class_9334 {
    /** CUSTOM_NAME */
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name");
    /** PROFILE */
    public static final class_9331<class_9296> field_49617 = new class_9331<>("minecraft:profile");
}
