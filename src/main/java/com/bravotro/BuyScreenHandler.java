/*
 * Handles slot actions in a paged six-row shop view whose container is supplied by the caller, for
 * both a named player's shop and the server shop. The previous and next slots close the menu and
 * reopen it through ShopGuiManager with the page shifted by one. A slot from 0 to 44 is read from
 * the container, then mapped to page * 45 + slot in the matching entry list. The menu is then
 * closed and a ChatPriceSession is started so the quantity can be typed in chat. The container and
 * the entry list are separate, so they must share an order for this mapping to select the right
 * entry.
 */
package com.bravotro;

import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

/**
 * Buy GUI — handles both player shops and the server shop.
 */
public class BuyScreenHandler extends class_1707 {

    private static final int PAGE_SIZE  = 45;
    private static final int PREV_SLOT  = 45;
    private static final int NEXT_SLOT  = 53;

    private final String       owner;
    private final class_1263   shopInv;
    private final boolean      isServerShop;
    private final int          page;

    public BuyScreenHandler(int syncId, class_1661 playerInv, class_1263 inv,
                            String owner, boolean isServerShop, int page) {
        super(class_3917.field_17327, syncId, playerInv, inv, 6);
        this.owner        = owner;
        this.shopInv      = inv;
        this.isServerShop = isServerShop;
        this.page         = page;
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        class_3222 buyer = (class_3222) player;
        if (slotIndex < 0) return;

        // Prev page
        if (slotIndex == PREV_SLOT && page > 0) {
            buyer.method_7346();
            if (isServerShop) ShopGuiManager.openServerBuyGui(buyer, page - 1);
            else              ShopGuiManager.openBuyGui(buyer, owner, page - 1);
            return;
        }
        // Next page
        if (slotIndex == NEXT_SLOT && (page + 1) * PAGE_SIZE
                < (isServerShop ? ServerShopManager.getItems() : ShopManager.getShop(owner)).size()) {
            buyer.method_7346();
            if (isServerShop) ShopGuiManager.openServerBuyGui(buyer, page + 1);
            else              ShopGuiManager.openBuyGui(buyer, owner, page + 1);
            return;
        }
        // Control-row slots that did not lead to navigation stop here; indices above 53 stop at
        // the next check.
        if (slotIndex >= PREV_SLOT && slotIndex <= NEXT_SLOT) return;
        if (slotIndex >= PAGE_SIZE) return;

        class_1799 display = shopInv.method_5438(slotIndex);
        // An empty display slot returns before any list lookup, so blank cells never start a
        // session.
        if (display.method_7960()) return;
        String displayName = display.method_7909().method_7848().getString();

        if (isServerShop) {
            List<ShopEntry> items = ServerShopManager.getItems();
            int realIndex = page * PAGE_SIZE + slotIndex;
            if (realIndex >= items.size()) return;
            ShopEntry entry = items.get(realIndex);

            buyer.method_7346();
            buyer.method_7353(Texts.info("How many §e" + displayName + " §7do you want? (§b"
                    + entry.price + " CD each§7, ∞ stock) — type amount in chat:"), false);
            ChatPriceSession.startServerBuySession(buyer, realIndex, entry);

        } else {
            // Only player shops run this check, which compares the buyer's name with owner while
            // ignoring case.
            if (buyer.method_7334().getName().equalsIgnoreCase(owner)) {
                buyer.method_7353(Texts.error("You can't buy from your own shop!"), false);
                return;
            }
            List<ShopEntry> items = ShopManager.getShop(owner);
            int realIndex = page * PAGE_SIZE + slotIndex;
            // This bounds check catches an entry list that is shorter than the container shows.
            if (realIndex >= items.size()) return;
            ShopEntry entry = items.get(realIndex);

            // The session gets the index and the entry, and the prompt shows the entry's price and
            // quantity.
            buyer.method_7346();
            buyer.method_7353(Texts.info("How many §e" + displayName + " §7do you want? (§b"
                    + entry.price + " CD each§7, §a" + entry.quantity + " in stock§7) — type amount in chat:"), false);
            ChatPriceSession.startBuySession(buyer, owner, realIndex, entry);
        }
    }

    @Override public boolean method_7597(class_1657 player) { return true; }
}
