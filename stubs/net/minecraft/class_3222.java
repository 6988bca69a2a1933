// Stand-in for Minecraft's ServerPlayerEntity (class_3222).
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public class_3222(MinecraftServer server, GameProfile profile, int permissionLevel) {
        // Minecraft's constructor takes no permission level; this stub is given one directly.
        super(server, profile, permissionLevel);
    }
}
