// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): the joining player's connection.
package net.minecraft;

public class class_3244 {
    /** player */
    public class_3222 field_14140;

    public class_3244(class_3222 player) { this.field_14140 = player; }
}
