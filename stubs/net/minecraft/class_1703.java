// Stand-in for Minecraft's ScreenHandler (class_1703): what an open screen does with clicks and
// with closing.
package net.minecraft;

public abstract class class_1703 {
    public final int syncId;

    protected class_1703(int syncId) { this.syncId = syncId; }

    /** onSlotClick */
    public void method_7593(int slot, int button, class_1713 actionType, class_1657 player) {}

    /** onClosed */
    public void method_7595(class_1657 player) {}

    /** canUse */
    public abstract boolean method_7597(class_1657 player);
}
