/*
 * Pages through every distinct item id offered on the market, 45 per page in the first five rows,
 * with previous and next buttons in row 6. The item list is taken from MarketManager once per menu
 * instance, and setup and the click handler index the same snapshot, so a click resolves to the
 * item that was drawn. Clicking an item closes this menu and opens MarketListingGuiHandler for it
 * at page 0; paging opens a new instance for the adjacent page.
 */
package com.bravotro;

import java.util.List;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_3917;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

public class MarketGuiHandler extends class_1707 {
    /**
     * Items per page: slots 0–44, the first five rows of the 54-slot grid.
     */
    private static final int PAGE_SIZE = 45;
    /**
     * Row 6 holds navigation: 45 is previous, 53 is next, and 46–52 show filler.
     */
    private static final int PREV_SLOT = 45;
    private static final int NEXT_SLOT = 53;

    /**
     * Zero-based; the title shows page + 1.
     */
    private final int page;
    /**
     * Snapshot of distinct item ids taken at construction and not refreshed while the menu is
     * open.
     */
    private final List<class_2960> allItems;
    private final class_1277 inv;

    public MarketGuiHandler(int syncId, class_1661 playerInv, int page) {
        super(class_3917.field_17327, syncId, playerInv, new class_1277(54), 6);
        this.page = page;
        this.allItems = MarketManager.getUniqueItems();
        this.inv = (class_1277) method_7629();
        setup();
    }

    private void setup() {
        for (int i = 0; i < 54; i++)
            inv.method_5447(i, class_1799.field_8037);

        // First item index for this page, e.g. page 2 starts at 90; the loop stops after 45 items
        // or at the end of the list, leaving later slots empty.
        int start = page * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE && start + i < allItems.size(); i++) {
            class_2960 id = allItems.get(start + i);
            class_1792 item = class_7923.field_41178.method_10223(id);

            List<MarketManager.MarketEntry> listings = MarketManager.getListingsFor(id);
            // Listings come back sorted by ascending price, so entry 0 is the cheapest; an id with
            // no listings shows 0.
            int lowestPrice = listings.isEmpty() ? 0 : listings.get(0).price;
            int totalListings = listings.size();

            class_1799 stack = new class_1799(item);
            stack.method_57379(class_9334.field_49631, class_2561.method_43470(
                    "§e" + item.method_7848().getString()
                            + "\n§7Lowest: §b" + lowestPrice + " CD"
                            + "\n§7Listings: §a" + totalListings
                            + "\n§7Click to view all listings"));
            inv.method_5447(i, stack);
        }

        // Row 6 — nav
        class_1799 filler = new class_1799(class_1802.field_8871);
        filler.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
        for (int i = PREV_SLOT; i <= NEXT_SLOT; i++)
            inv.method_5447(i, filler);

        // Previous is drawn only past page 0; otherwise slot 45 keeps the filler.
        if (page > 0) {
            class_1799 prev = new class_1799(class_1802.field_8107);
            prev.method_57379(class_9334.field_49631, class_2561.method_43470("§ePrevious Page"));
            inv.method_5447(PREV_SLOT, prev);
        }

        // Next is drawn only if items remain after this page: with 90 items, page 0 shows it (45 <
        // 90) but page 1 does not (90 < 90 is false).
        if ((page + 1) * PAGE_SIZE < allItems.size()) {
            class_1799 next = new class_1799(class_1802.field_8107);
            next.method_57379(class_9334.field_49631, class_2561.method_43470("§eNext Page"));
            inv.method_5447(NEXT_SLOT, next);
        }
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        class_3222 serverPlayer = (class_3222) player;
        if (slotIndex < 0)
            return;

        // The same page checks as setup are repeated, so a click on filler in slot 45 or 53 does
        // nothing.
        if (slotIndex == PREV_SLOT && page > 0) {
            serverPlayer.method_7346();
            openMarket(serverPlayer, page - 1);
            return;
        }

        if (slotIndex == NEXT_SLOT && (page + 1) * PAGE_SIZE < allItems.size()) {
            serverPlayer.method_7346();
            openMarket(serverPlayer, page + 1);
            return;
        }

        // Slot to list index: page 1, slot 3 gives 45 + 3 = 48; empty slots after the last item on
        // the final page fail the size check and do nothing.
        if (slotIndex < PAGE_SIZE) {
            int index = page * PAGE_SIZE + slotIndex;
            if (index < allItems.size()) {
                class_2960 id = allItems.get(index);
                serverPlayer.method_7346();
                MarketListingGuiHandler.openListings(serverPlayer, id, 0);
            }
        }
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    public static void openMarket(class_3222 player, int page) {
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() {
                // The stored page is zero-based, so the title shows page + 1.
                return class_2561.method_43470("§6Market — Page " + (page + 1));
            }

            @Override
            public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 menuPlayer) {
                // The anonymous factory captures the page and builds a new instance, which takes a
                // fresh item snapshot.
                return new MarketGuiHandler(syncId, playerInv, page);
            }
        });
    }
}
