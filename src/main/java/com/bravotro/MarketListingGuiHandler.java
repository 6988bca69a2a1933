/*
 * Shows every listing of one item, cheapest first, 45 per page, with previous, back and next
 * controls in row 6. The listings are fetched from MarketManager when the menu is built, and the
 * tooltips and the click handler read that same list. Clicking a listing closes the menu, tells
 * the player its price and stock in chat, and passes the entry to
 * ChatPriceSession.startMarketBuySession. Back returns to the market at page 0; paging opens a new
 * instance for the same item id.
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

public class MarketListingGuiHandler extends class_1707 {
    private static final int PAGE_SIZE = 45;
    private static final int PREV_SLOT = 45;
    /**
     * Middle of row 6, between previous (45) and next (53); unlike those two it is drawn on every
     * page.
     */
    private static final int BACK_SLOT = 49;
    private static final int NEXT_SLOT = 53;

    /**
     * The item whose listings are shown; kept so paging can reopen the same item.
     */
    private final class_2960 itemId;
    private final int page;
    /**
     * Snapshot from MarketManager.getListingsFor, sorted by price; setup and clicks index this
     * same list.
     */
    private final List<MarketManager.MarketEntry> listings;
    private final class_1277 inv;

    public MarketListingGuiHandler(int syncId, class_1661 playerInv, class_2960 itemId, int page) {
        super(class_3917.field_17327, syncId, playerInv, new class_1277(54), 6);
        this.itemId = itemId;
        this.page = page;
        this.listings = MarketManager.getListingsFor(itemId);
        this.inv = (class_1277) method_7629();
        setup();
    }

    private void setup() {
        for (int i = 0; i < 54; i++)
            inv.method_5447(i, class_1799.field_8037);

        // Same paging as the market grid: page p covers listings 45p through 45p + 44.
        int start = page * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE && start + i < listings.size(); i++) {
            MarketManager.MarketEntry entry = listings.get(start + i);
            class_1792 item = class_7923.field_41178.method_10223(entry.itemId);

            class_1799 stack = new class_1799(item);
            // Server shop entries carry Integer.MAX_VALUE as quantity, so the infinity sign is
            // shown instead of that number.
            String qtyText = entry.isServerShop ? "∞" : String.valueOf(entry.quantity);
            // Server entries show a fixed label instead of their seller name.
            String seller = entry.isServerShop ? "§cServer Shop" : "§7" + entry.sellerName;

            stack.method_57379(class_9334.field_49631, class_2561.method_43470(
                    "§e" + item.method_7848().getString()
                            + "\n§7Price: §b" + entry.price + " CD each"
                            + "\n§7Stock: §a" + qtyText
                            + "\n§7Seller: " + seller
                            + "\n§aClick to buy"));
            inv.method_5447(i, stack);
        }

        // Row 6 — nav
        class_1799 filler = new class_1799(class_1802.field_8871);
        filler.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
        for (int i = PREV_SLOT; i <= NEXT_SLOT; i++)
            inv.method_5447(i, filler);

        // Previous appears only after page 0; otherwise slot 45 keeps the filler.
        if (page > 0) {
            class_1799 prev = new class_1799(class_1802.field_8107);
            prev.method_57379(class_9334.field_49631, class_2561.method_43470("§ePrevious Page"));
            inv.method_5447(PREV_SLOT, prev);
        }

        class_1799 back = new class_1799(class_1802.field_8077);
        back.method_57379(class_9334.field_49631, class_2561.method_43470("§cBack to Market"));
        inv.method_5447(BACK_SLOT, back);

        // Next appears only while listings remain past this page, e.g. 46 listings give page 0 a
        // next button (45 < 46) and page 1 none.
        if ((page + 1) * PAGE_SIZE < listings.size()) {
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

        // Page bounds are checked again, so clicking filler in slot 45 or 53 does nothing.
        if (slotIndex == PREV_SLOT && page > 0) {
            serverPlayer.method_7346();
            openListings(serverPlayer, itemId, page - 1);
            return;
        }

        // Back always opens market page 0, not the page the player came from.
        if (slotIndex == BACK_SLOT) {
            serverPlayer.method_7346();
            MarketGuiHandler.openMarket(serverPlayer, 0);
            return;
        }

        if (slotIndex == NEXT_SLOT && (page + 1) * PAGE_SIZE < listings.size()) {
            serverPlayer.method_7346();
            openListings(serverPlayer, itemId, page + 1);
            return;
        }

        if (slotIndex < PAGE_SIZE) {
            // Listing index is page × 45 + slot, e.g. page 1, slot 0 is listing 45.
            int index = page * PAGE_SIZE + slotIndex;
            if (index < listings.size()) {
                // This is the snapshot entry, with the price and stock read when the menu was
                // built.
                MarketManager.MarketEntry entry = listings.get(index);
                serverPlayer.method_7346();
                // The chat prompt matches the tooltip: unlimited stock for the server shop,
                // otherwise the stored quantity.
                serverPlayer.method_7353(Texts.info(
                        "How many §e" + class_7923.field_41178.method_10223(entry.itemId).method_7848().getString()
                                + " §7do you want? (§b" + entry.price + " CD each§7"
                                + (entry.isServerShop ? "§7, ∞ stock" : "§7, §a" + entry.quantity + " in stock")
                                + "§7) — type amount in chat:"),
                        false);
                ChatPriceSession.startMarketBuySession(serverPlayer, entry);
            }
        }
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    public static void openListings(class_3222 player, class_2960 itemId, int page) {
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() {
                // The title looks the item up by id again to show its name and adds 1 to the
                // zero-based page.
                return class_2561.method_43470("§6"
                        + class_7923.field_41178.method_10223(itemId).method_7848().getString()
                        + " Listings — Page " + (page + 1));
            }

            @Override
            public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 menuPlayer) {
                // A new instance reloads the listings for the same item id.
                return new MarketListingGuiHandler(syncId, playerInv, itemId, page);
            }
        });
    }
}
