/*
 * Shows the server Pokémon shop to buyers as a paged six-row chest menu. Each page holds up to 45
 * listings in slots 0–44, and the bottom row carries the previous, back and next buttons. The page
 * number is fixed for the menu's life and listings are fetched in the constructor, so a click maps
 * slot i to listings.get(page*45 + i). A purchase checks the CobbleDollars balance, withdraws the
 * price, then gives a Pokémon built from the stored data while keeping the listing. Every
 * navigation or purchase closes the menu and calls open() to rebuild it.
 */
package com.bravotro;

import java.math.BigInteger;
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

public class BravoTroGui extends class_1707 {

    /**
     * 45 listing slots fill the top five rows; the bottom row, slots 45–53, is navigation.
     */
    private static final int PAGE_SIZE  = 45;
    private static final int PREV_SLOT  = 45;
    private static final int BACK_SLOT  = 49;
    private static final int NEXT_SLOT  = 53;

    private final int page;
    private final List<PokemonListing> listings;
    private final class_1277 inv;

    public BravoTroGui(int syncId, class_1661 playerInv, int page) {
        super(class_3917.field_17327, syncId, playerInv, new class_1277(54), 6);
        this.page     = page;
        this.listings = PokemonListingManager.getServerListings();
        this.inv      = (class_1277) method_7629();
        setup();
    }

    private void setup() {
        for (int i = 0; i < 54; i++) inv.method_5447(i, class_1799.field_8037);

        // With no listings, a single notice sits in slot 22, the middle of the grid, and the loop
        // below adds nothing.
        if (listings.isEmpty()) {
            class_1799 empty = new class_1799(class_1802.field_8077);
            empty.method_57379(class_9334.field_49631, class_2561.method_43470("§7The server shop is empty."));
            inv.method_5447(22, empty);
        }

        // First listing index for this page, e.g. page 2 starts at 90 and shows indices 90–134 in
        // slots 0–44.
        int start = page * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE && (start + i) < listings.size(); i++) {
            PokemonListing listing = listings.get(start + i);
            class_1799 stack = new class_1799(class_1802.field_8803);
            stack.method_57379(class_9334.field_49631,
                class_2561.method_43470(PokemonListingManager.buildTooltip(listing)));
            inv.method_5447(i, stack);
        }

        class_1799 filler = new class_1799(class_1802.field_8871);
        filler.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
        // Filler covers the whole bottom row first, and back, previous and next then overwrite
        // their own slots.
        for (int i = PREV_SLOT; i <= NEXT_SLOT; i++) inv.method_5447(i, filler);

        class_1799 back = new class_1799(class_1802.field_8077);
        back.method_57379(class_9334.field_49631, class_2561.method_43470("§cBack"));
        inv.method_5447(BACK_SLOT, back);

        if (page > 0) {
            class_1799 prev = new class_1799(class_1802.field_8107);
            prev.method_57379(class_9334.field_49631, class_2561.method_43470("§ePrevious Page"));
            inv.method_5447(PREV_SLOT, prev);
        }
        // Next appears only if listings remain past this page: with 90 listings on page 1, 2*45 =
        // 90 is not below 90, so no button.
        if ((page + 1) * PAGE_SIZE < listings.size()) {
            class_1799 next = new class_1799(class_1802.field_8107);
            next.method_57379(class_9334.field_49631, class_2561.method_43470("§eNext Page"));
            inv.method_5447(NEXT_SLOT, next);
        }
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        class_3222 serverPlayer = (class_3222) player;
        if (slotIndex < 0) return;

        if (slotIndex == BACK_SLOT) {
            serverPlayer.method_7346();
            // Back leads to the trade menu rather than just closing.
            PokemonTradeMenuGui.open(serverPlayer);
            return;
        }
        // Navigation repeats the setup checks, so a filler click in slot 45 on page 0 or slot 53
        // on the last page falls through and, being at least PAGE_SIZE, does nothing.
        if (slotIndex == PREV_SLOT && page > 0) {
            serverPlayer.method_7346();
            open(serverPlayer, page - 1);
            return;
        }
        if (slotIndex == NEXT_SLOT && (page + 1) * PAGE_SIZE < listings.size()) {
            serverPlayer.method_7346();
            open(serverPlayer, page + 1);
            return;
        }
        if (slotIndex < PAGE_SIZE) {
            int index = page * PAGE_SIZE + slotIndex;
            // Slots past the last listing on this page are ignored.
            if (index >= listings.size()) return;

            PokemonListing listing = listings.get(index);
            BigInteger balance = CobbleDollarsHook.getBalance(serverPlayer);
            // The balance is compared as a BigInteger against the int price; a balance of 40
            // against a price of 50 is refused before any withdrawal.
            if (balance.compareTo(BigInteger.valueOf(listing.price)) < 0) {
                serverPlayer.method_7353(
                    Texts.error("Not enough CD! Need " + listing.price + ", you have " + balance + "."), false);
                return;
            }
            // withdraw can still return false after the balance check, and the Pokémon is handed
            // out only when it succeeds.
            if (!CobbleDollarsHook.withdraw(serverPlayer, listing.price)) {
                serverPlayer.method_7353(Texts.error("Failed to charge CobbleDollars."), false);
                return;
            }
            // The stored listing data is passed as is and the listing stays in place, so each sale
            // gives another copy.
            PokemonListingManager.givePokemon(
                serverPlayer, listing.pokemonData, serverPlayer.method_5682());

            // Don't delete server listings — they're infinite stock

            serverPlayer.method_7353(
                Texts.success("Bought §e" + listing.pokemonName + " §afrom server shop for §b" + listing.price + " CD! Check your party/PC."), false);
            serverPlayer.method_7346();
            // Reopens the same page, which also picks up any listing changes made meanwhile.
            open(serverPlayer, page);
        }
    }

    @Override
    public boolean method_7597(class_1657 player) { return true; }

    public static void open(class_3222 player, int page) {
        player.method_17355(new class_3908() {
            @Override public class_2561 method_5476() {
                return class_2561.method_43470("§d🏛️ Server Pokemon Shop — Page " + (page + 1));
            }
            @Override public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 p) {
                return new BravoTroGui(syncId, playerInv, page);
            }
        });
    }
}
