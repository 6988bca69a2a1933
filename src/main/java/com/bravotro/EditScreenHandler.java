/*
 * Chest menu for editing an item shop, shown over a caller-supplied six-row inventory. Clicking
 * one of the top 54 slots takes that shop entry down and hands its items back to the player.
 * Clicking a player-inventory slot removes that stack and queues it. When the menu closes, the
 * queued stacks go to PendingPriceQueue so prices can be set for them.
 */
package com.bravotro;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_7923;

public class EditScreenHandler extends class_1707 {

    /**
     * This is the key passed to ShopManager for every shop lookup and takedown.
     */
    private final String owner;
    private final class_1263 shopInv;
    /**
     * Holds stacks taken from the player's inventory during this session, in click order; they are
     * handed over on close.
     */
    private final List<class_1799> pendingItems = new ArrayList<>();

    public EditScreenHandler(int syncId, class_1661 playerInv, class_1263 inv, String owner) {
        super(class_3917.field_17327, syncId, playerInv, inv, 6);
        this.owner   = owner;
        this.shopInv = inv;
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        class_3222 serverPlayer = (class_3222) player;
        // Slots 0-53 are the shop grid and 54-89 the player's inventory; anything else is ignored.
        if (slotIndex < 0 || slotIndex >= 90) return;

        if (slotIndex < 54) {
            // Shop slot clicked — take back and return the items
            List<ShopEntry> shop = ShopManager.getShop(owner);
            // Only indices inside the current shop list count, so slot order matches shop entry
            // order.
            if (slotIndex < shop.size()) {
                // A null result means nothing was taken down, and the click then does nothing.
                ShopEntry taken = ShopManager.takedown(owner, slotIndex);
                if (taken != null) {
                    class_1792 item = class_7923.field_41178.method_10223(taken.itemId);
                    // The stacks keep the entry's data; a plain item is used when it cannot be read.
                    class_1799 template = ShopManager.deserializeStack(taken.nbt, serverPlayer.method_5682().method_30611());
                    if (template.method_7960()) template = new class_1799(item);
                    int remaining = taken.quantity;
                    // Items are handed out in stacks no larger than the template's max count; for
                    // example, 100 of a 64-stack item gives 64, then 36. A stack the inventory
                    // can't take is dropped instead.
                    while (remaining > 0) {
                        int give = Math.min(remaining, template.method_7914());
                        class_1799 stack = template.method_46651(give);
                        if (!serverPlayer.method_31548().method_7394(stack)) {
                            serverPlayer.method_7328(stack, false);
                        }
                        remaining -= give;
                    }
                    serverPlayer.method_7353(Texts.success("Took back " + taken.quantity + "x " + item.method_7848().getString() + "."), false);
                    serverPlayer.method_7346();
                    // The edit menu is reopened so the grid shows the shortened shop.
                    ShopGuiManager.openEditGui(serverPlayer, owner);
                }
            }
        } else {
            // Player inventory slot — queue for price setting
            int invSlot = slotIndex >= 81 ? (slotIndex - 81) : (slotIndex - 54 + 9);
            class_1799 stack = serverPlayer.method_31548().method_5438(invSlot);
            if (!stack.method_7960()) {
                // A copy is queued and the inventory slot emptied, so until close the item exists
                // only in pendingItems.
                class_1799 toAdd = stack.method_7972();
                serverPlayer.method_31548().method_5447(invSlot, class_1799.field_8037);
                pendingItems.add(toAdd);
                serverPlayer.method_7353(Texts.info("§e" + toAdd.method_7947()
                    + "x " + toAdd.method_7909().method_7848().getString()
                    + " §7queued. Add more or close GUI to set prices."), false);
            }
        }
    }

    @Override
    public void method_7595(class_1657 player) {
        // Queued items are passed on after the normal close handling runs; an empty queue starts
        // nothing.
        super.method_7595(player);
        if (!pendingItems.isEmpty()) {
            class_3222 serverPlayer = (class_3222) player;
            PendingPriceQueue.start(serverPlayer, owner, pendingItems);
        }
    }

    @Override
    public boolean method_7597(class_1657 player) { return true; }
}
