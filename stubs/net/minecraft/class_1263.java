// Stand-in for Minecraft's Inventory (class_1263).
package net.minecraft;

public interface class_1263 {
    /** getStack */
    class_1799 method_5438(int slot);

    /** setStack */
    void method_5447(int slot, class_1799 stack);

    /** size */
    int method_5439();

    /** removeStack: returns the stack and leaves the slot empty */
    class_1799 method_5441(int slot);
}
