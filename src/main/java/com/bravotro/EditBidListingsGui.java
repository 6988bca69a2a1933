/*
 * Server-side six-row chest menu that lists the opening player's bid listings, 45 per page, read
 * once from PokemonListingManager when the menu is built. The bottom row holds back, previous and
 * next controls. Paging closes the menu and opens a new instance for the adjacent page, which
 * reads the listings again. Clicking a listing only sends a message that bid listings can't be
 * withdrawn; no listing is changed here.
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

public class EditBidListingsGui extends class_1707 {

    /**
     * The top five rows of the 54-slot inventory hold listings; the sixth row (slots 45-53) holds
     * the controls.
     */
    private static final int PAGE_SIZE = 45; // 5 rows
    private static final int PREV_SLOT = 45;
    private static final int BACK_SLOT = 49;
    private static final int NEXT_SLOT = 53;

    private final int page;
    private final List<PokemonListing> listings;
    private final class_1277 inv;

    public EditBidListingsGui(int syncId, class_1661 playerInv, class_3222 owner, int page) {
        super(class_3917.field_17327, syncId, playerInv, new class_1277(54), 6);
        this.page     = page;
        // This is a snapshot taken at construction, so later changes to the player's listings
        // appear only when the menu is reopened.
        this.listings = PokemonListingManager.getPlayerBidListings(owner.method_5667());
        this.inv      = (class_1277) method_7629();
        setup();
    }

    private void setup() {
        // Every slot is cleared first, so slots the steps below don't set stay empty.
        for (int i = 0; i < 54; i++) inv.method_5447(i, class_1799.field_8037);

        // With no listings, a notice goes in centre slot 22, and the page loop below then adds
        // nothing.
        if (listings.isEmpty()) {
            class_1799 empty = new class_1799(class_1802.field_8077);
            empty.method_57379(class_9334.field_49631, class_2561.method_43470("§7You have no active bid listings."));
            inv.method_5447(22, empty);
        }

        // For example, page 2 shows listings 90 through 134, and a page past the end shows none.
        int start = page * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE && start + i < listings.size(); i++) {
            PokemonListing listing = listings.get(start + i);
            class_1799 stack = new class_1799(class_1802.field_8840);
            stack.method_57379(class_9334.field_49631, class_2561.method_43470(
                    PokemonListingManager.buildTooltip(listing) + "\n§c⚠ Cannot be taken back"
            ));
            inv.method_5447(i, stack);
        }

        // Fill bottom row
        class_1799 filler = new class_1799(class_1802.field_8871);
        filler.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
        // Filler covers all nine bottom slots first, so back, previous and next only overwrite
        // their own slots.
        for (int i = PREV_SLOT; i <= NEXT_SLOT; i++) inv.method_5447(i, filler);

        // Back
        class_1799 back = new class_1799(class_1802.field_8077);
        back.method_57379(class_9334.field_49631, class_2561.method_43470("§cBack"));
        inv.method_5447(BACK_SLOT, back);

        // Prev
        if (page > 0) {
            class_1799 prev = new class_1799(class_1802.field_8107);
            prev.method_57379(class_9334.field_49631, class_2561.method_43470("§ePrevious Page"));
            inv.method_5447(PREV_SLOT, prev);
        }

        // Next
        if ((page + 1) * PAGE_SIZE < listings.size()) {
            class_1799 next = new class_1799(class_1802.field_8107);
            next.method_57379(class_9334.field_49631, class_2561.method_43470("§eNext Page"));
            inv.method_5447(NEXT_SLOT, next);
        }
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        class_3222 serverPlayer = (class_3222) player;
        // Negative indices, as for clicks outside the grid, are ignored.
        if (slotIndex < 0) return;

        if (slotIndex == BACK_SLOT) {
            serverPlayer.method_7346();
            PokemonTradeMenuGui.open(serverPlayer);
            return;
        }

        // The same page bounds used in setup are checked again, so clicking filler in these slots
        // does nothing.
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

        // Bid listings cannot be taken back
        if (slotIndex < PAGE_SIZE) {
            int index = (page * PAGE_SIZE) + slotIndex;
            if (index < listings.size()) {
                PokemonListing listing = listings.get(index);
                serverPlayer.method_7353(Texts.error(
                        "§cYou cannot take back §e" + listing.pokemonName + " §conce it's listed for bid!"), false);
                return;
            }
        }
    }

    @Override
    public boolean method_7597(class_1657 player) { return true; }

    public static void open(class_3222 player, int page) {
        // The anonymous factory captures the page, so createMenu builds the menu for exactly the
        // requested page.
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() {
                return class_2561.method_43470("§b✏️ Edit Bid Listings");
            }
            @Override
            public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 p) {
                return new EditBidListingsGui(syncId, playerInv, (class_3222) p, page);
            }
        });
    }

    /**
     * Starts at the first page.
     */
    public static void open(class_3222 player) { open(player, 0); }
}
