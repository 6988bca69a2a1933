// Stand-in for Minecraft's PlayerInventory (class_1661): 36 slots, 0-8 the hotbar, 9-35 the main
// inventory.
package net.minecraft;

public class class_1661 extends class_1277 {
    public int selectedSlot = 0;

    public class_1661() { super(36); }

    /**
     * insertStack: merges into equal stacks up to their maximum count, then fills empty slots. The
     * given stack shrinks by what went in; true when all of it went in.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        for (int i = 0; i < method_5439() && !stack.method_7960(); i++) {
            class_1799 slot = method_5438(i);
            if (!slot.method_7960() && class_1799.canMerge(slot, stack)) {
                int moved = Math.min(stack.method_7947(), slot.method_7914() - slot.method_7947());
                if (moved > 0) {
                    slot.setCount(slot.method_7947() + moved);
                    stack.method_7934(moved);
                }
            }
        }
        for (int i = 0; i < method_5439() && !stack.method_7960(); i++) {
            if (method_5438(i).method_7960()) {
                int moved = Math.min(stack.method_7947(), stack.method_7914());
                method_5447(i, stack.method_46651(moved));
                stack.method_7934(moved);
            }
        }
        return stack.method_7960();
    }
}
