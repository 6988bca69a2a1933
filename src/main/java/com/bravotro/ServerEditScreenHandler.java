/*
 * Lets an admin edit the server shop through a six-row chest view. Clicking one of the top 54
 * slots that holds a shop entry removes that entry and reopens the editor, while clicking a filled
 * slot of the player's own inventory empties it into a pending list. When method_7595 runs, any
 * pending stacks are passed to ServerPendingPriceQueue to be priced one by one through chat.
 */
package com.bravotro;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_7923;

public class ServerEditScreenHandler extends class_1707 {

    private final class_1263 shopInv;
    /**
     * Per-handler list, so items queued in one editor session are handed over only by that
     * session.
     */
    private final List<class_1799> pendingItems = new ArrayList<>();

    public ServerEditScreenHandler(int syncId, class_1661 playerInv, class_1263 inv) {
        super(class_3917.field_17327, syncId, playerInv, inv, 6);
        this.shopInv = inv;
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        class_3222 serverPlayer = (class_3222) player;
        // Negative indices are ignored.
        if (slotIndex < 0) { return; }

        // Top chest (54 slots) - clicking existing shop item removes it
        if (slotIndex < 54) {
            List<ShopEntry> items = ServerShopManager.getItems();
            // A top-slot index maps straight to the shop entry index; clicks past the end of the
            // list are ignored.
            if (slotIndex < items.size()) {
                ShopEntry entry = items.get(slotIndex);
                ServerShopManager.removeItem(slotIndex);
                shopInv.method_5447(slotIndex, class_1799.field_8037);
                serverPlayer.method_7353(Texts.success("Removed " + class_7923.field_41178.method_10223(entry.itemId).method_7848().getString() + " from server shop."), false);
                serverPlayer.method_7346();
                // The editor is reopened so slot positions line up again with the shortened list.
                ShopGuiManager.openServerEditGui(serverPlayer);
            }
            return;
        }

        // Player inventory - clicking an item moves it to the pending queue
        int invSlot;
        // Slots 81–89 map to inventory 0–8 and 54–80 to 9–35; e.g. slot 60 becomes 15 and slot 83
        // becomes 2.
        if (slotIndex >= 81) invSlot = slotIndex - 81; // hotbar
        else invSlot = slotIndex - 54 + 9; // main inventory

        class_1799 stack = serverPlayer.method_31548().method_5438(invSlot);
        if (stack.method_7960()) return;

        class_1799 toAdd = stack.method_7972();
        serverPlayer.method_31548().method_5447(invSlot, class_1799.field_8037);
        pendingItems.add(toAdd);
        serverPlayer.method_7353(Texts.info("§e" + toAdd.method_7947() + "x " + toAdd.method_7909().method_7848().getString() + " §7queued. Add more or close GUI to set prices."), false);
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        // Nothing is handed over when no items were queued during this session.
        if (!pendingItems.isEmpty()) {
            class_3222 serverPlayer = (class_3222) player;
            ServerPendingPriceQueue.start(serverPlayer, pendingItems);
        }
    }

    @Override
    public boolean method_7597(class_1657 player) { return true; }
}
