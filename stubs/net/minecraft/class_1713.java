// Stand-in for Minecraft's SlotActionType (class_1713): the kind of click.
package net.minecraft;

public enum class_1713 {
    PICKUP
}
