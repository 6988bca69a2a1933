/*
 * Shows the bid listings from PokemonListingManager in a 54-slot, six-row grid, 45 listings per
 * page, with a bottom row of filler plus back, previous and next controls. The constructor takes
 * one snapshot of the listing list and fills the slots through setup, so slot indices stay tied to
 * that snapshot. The slot handler maps a slot back to page * 45 + slot, passes that listing to
 * placeBid and reports the BidResult in chat. Navigation and successful bids close the menu and
 * call open, which builds a new instance and so reloads the listings.
 */
package com.bravotro;

import java.util.List;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_3917;
import net.minecraft.class_9334;

public class BidMarketGui extends class_1707 {

    /**
     * PAGE_SIZE equals PREV_SLOT, so listings use slots 0–44 and the control row is 45–53.
     */
    private static final int PAGE_SIZE  = 45;
    private static final int PREV_SLOT  = 45;
    private static final int BACK_SLOT  = 49;
    private static final int NEXT_SLOT  = 53;

    private final int page;
    private final List<PokemonListing> listings;
    private final class_1277 inv;

    public BidMarketGui(int syncId, class_1661 playerInv, int page) {
        super(class_3917.field_17327, syncId, playerInv, new class_1277(54), 6);
        this.page     = page;
        this.listings = PokemonListingManager.getBidListings();
        // The cast relies on method_7629 returning the class_1277 that was passed to super.
        this.inv      = (class_1277) method_7629();
        setup();
    }

    private void setup() {
        // All 54 slots are cleared first, so a short last page leaves its unused slots empty.
        for (int i = 0; i < 54; i++) inv.method_5447(i, class_1799.field_8037);

        // Example: page 2 starts at listing 90; with 100 listings the loop stops after 10 items,
        // filling slots 0–9.
        int start = page * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE && start + i < listings.size(); i++) {
            PokemonListing listing = listings.get(start + i);
            class_1799 stack = new class_1799(class_1802.field_8840);
            stack.method_57379(class_9334.field_49631, class_2561.method_43470(
                    PokemonListingManager.buildTooltip(listing)));
            inv.method_5447(i, stack);
        }

        class_1799 filler = new class_1799(class_1802.field_8871);
        filler.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
        // Filler goes into all nine slots 45–53 before the controls, so the back, previous and
        // next items must be set after it to overwrite their slots.
        for (int i = PREV_SLOT; i <= NEXT_SLOT; i++) inv.method_5447(i, filler);

        class_1799 back = new class_1799(class_1802.field_8077);
        back.method_57379(class_9334.field_49631, class_2561.method_43470("§cBack"));
        inv.method_5447(BACK_SLOT, back);

        if (page > 0) {
            class_1799 prev = new class_1799(class_1802.field_8107);
            prev.method_57379(class_9334.field_49631, class_2561.method_43470("§ePrevious Page"));
            inv.method_5447(PREV_SLOT, prev);
        }
        // Next appears only when a listing exists past this page: on page 0, 45 listings give 45 <
        // 45, false, and 46 listings give true.
        if ((page + 1) * PAGE_SIZE < listings.size()) {
            class_1799 next = new class_1799(class_1802.field_8107);
            next.method_57379(class_9334.field_49631, class_2561.method_43470("§eNext Page"));
            inv.method_5447(NEXT_SLOT, next);
        }
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        class_3222 p = (class_3222) player;
        // Negative slot indices are ignored before any lookup.
        if (slotIndex < 0) return;

        if (slotIndex == BACK_SLOT) {
            p.method_7346();
            PokemonTradeMenuGui.open(p);
            return;
        }
        // These checks repeat setup's conditions, so a filler in the previous or next slot on the
        // first or last page does nothing and stops at the slotIndex >= PAGE_SIZE return.
        if (slotIndex == PREV_SLOT && page > 0) {
            p.method_7346();
            open(p, page - 1);
            return;
        }
        if (slotIndex == NEXT_SLOT && (page + 1) * PAGE_SIZE < listings.size()) {
            p.method_7346();
            open(p, page + 1);
            return;
        }
        if (slotIndex >= PAGE_SIZE) return;

        // The index is resolved against this menu's snapshot; a click on an empty slot past the
        // list's end returns here.
        int realIndex = page * PAGE_SIZE + slotIndex;
        if (realIndex >= listings.size()) return;
        PokemonListing listing = listings.get(realIndex);

        PokemonListingManager.BidResult result =
                PokemonListingManager.placeBid(listing, p, p.method_5682());

        // Only SUCCESS reopens the page so the tooltip is rebuilt; the message reads listing.price
        // after placeBid returns. Other results only send a message and leave the menu open, and
        // results not listed do nothing.
        switch (result) {
            case SUCCESS -> {
                p.method_7353(Texts.success("You bid §b" + listing.price + " CD §aon §e"
                        + listing.pokemonName + "§a!"), false);
                p.method_7346();
                open(p, page);
            }
            case OWN_LISTING  -> p.method_7353(Texts.error("You can't bid on your own listing!"), false);
            case ALREADY_HIGHEST -> p.method_7353(Texts.error("You are already the highest bidder!"), false);
            case NOT_ENOUGH_CD -> p.method_7353(Texts.error("Not enough CD! Next bid is §b"
                    + listing.nextBidPrice() + " CD."), false);
            default -> {}
        }
    }

    @Override
    public boolean method_7597(class_1657 player) { return true; }

    /**
     * The anonymous class_3908 titles the menu with the 1-based page number and creates a new
     * BidMarketGui, so each call rereads the bid listings.
     */
    public static void open(class_3222 player, int page) {
        player.method_17355(new class_3908() {
            @Override public class_2561 method_5476() {
                return class_2561.method_43470("§6🔨 Bid Market — Page " + (page + 1));
            }
            @Override public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 p) {
                return new BidMarketGui(syncId, playerInv, page);
            }
        });
    }
}
