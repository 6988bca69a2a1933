// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command.
package net.minecraft;

public class class_2168 {
    private final class_3222 player;

    public class_2168(class_3222 player) { this.player = player; }

    /** getPlayer: null when not a player */
    public class_3222 method_44023() { return player; }

    /** hasPermissionLevel */
    public boolean method_9259(int level) { return player == null || player.method_5687(level); }
}
