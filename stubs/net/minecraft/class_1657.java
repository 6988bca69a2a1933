// Stand-in for Minecraft's PlayerEntity (class_1657), with the Entity members the mod calls.
// Everything the player is sent is printed on the console as "[NAME] text", § codes stripped.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1657 {
    private final MinecraftServer server;
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    private int permissionLevel;
    private int nextSyncId = 0;
    private class_2561 screenTitle;
    /** currentScreenHandler: null when no screen is open */
    public class_1703 field_7512;

    protected class_1657(MinecraftServer server, GameProfile profile, int permissionLevel) {
        this.server = server;
        this.profile = profile;
        this.permissionLevel = permissionLevel;
    }

    /** sendMessage */
    public void method_7353(class_2561 message, boolean overlay) { print(message.getString()); }

    public void print(String text) {
        server.print("[" + profile.getName() + "] " + text.replaceAll("§.", ""));
    }

    /** openHandledScreen: the open screen is closed first */
    public void method_17355(class_3908 factory) {
        if (field_7512 != null) method_7346();
        screenTitle = factory.method_5476();
        field_7512 = factory.createMenu(++nextSyncId, inventory, this);
        printScreen();
    }

    /** closeHandledScreen: onClosed runs, then no screen is open */
    public void method_7346() {
        class_1703 handler = field_7512;
        if (handler == null) return;
        handler.method_7595(this);
        if (field_7512 == handler) field_7512 = null;
    }

    public void printScreen() {
        if (!(field_7512 instanceof class_1707 chest)) {
            print("no screen open");
            return;
        }
        print("screen: " + screenTitle.getString());
        class_1263 inv = chest.method_7629();
        for (int i = 0; i < inv.method_5439(); i++)
            if (!inv.method_5438(i).method_7960()) print("  " + i + ": " + inv.method_5438(i));
    }

    /** getGameProfile */
    public GameProfile method_7334() { return profile; }

    /** getInventory */
    public class_1661 method_31548() { return inventory; }

    /** dropItem: the stack leaves the player */
    public void method_7328(class_1799 stack, boolean retainOwnership) {
        print("dropped " + stack);
    }

    /** giveItemStack: inserted, else dropped */
    public boolean method_7270(class_1799 stack) {
        if (inventory.method_7394(stack)) return true;
        method_7328(stack, false);
        return false;
    }

    /** getMainHandStack: the selected hotbar slot's live stack */
    public class_1799 method_6047() { return inventory.method_5438(inventory.selectedSlot); }

    /** getUuid */
    public UUID method_5667() { return profile.getId(); }

    /** getServer */
    public MinecraftServer method_5682() { return server; }

    /** getName */
    public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }

    /** hasPermissionLevel */
    public boolean method_5687(int level) { return permissionLevel >= level; }
}
