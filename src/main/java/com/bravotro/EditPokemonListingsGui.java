/*
 * Server-side six-row chest menu that lets a player withdraw their fixed-price listings or put
 * party Pokémon up for sale. Slots 0-26 show up to 27 of their listings, slots 27-35 a divider
 * row, slots 36-41 the six party positions, and slot 53 a back button. Taking back a listing
 * removes it through PokemonListingManager, returns the Pokémon and reopens the menu. Clicking a
 * party member closes the menu and starts a chat price session for that party position.
 */
package com.bravotro;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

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

public class EditPokemonListingsGui extends class_1707 {

    /**
     * There is no paging, so only the first 27 listings are shown.
     */
    private static final int PAGE_SIZE = 27; // 3 rows for listings
    private static final int BACK_SLOT = 53;

    private final class_1277 inv;
    private final List<PokemonListing> myListings;
    private final class_3222 owner;

    public EditPokemonListingsGui(int syncId, class_1661 playerInv, class_3222 owner) {
        super(class_3917.field_17327, syncId, playerInv, new class_1277(54), 6);
        this.inv       = (class_1277) method_7629();
        this.owner     = owner;
        // This is a snapshot of the owner's listings, which the click handler indexes later by
        // slot.
        this.myListings = PokemonListingManager.getPlayerListings(owner.method_5667());
        setup();
    }

    private void setup() {
        for (int i = 0; i < 54; i++) inv.method_5447(i, class_1799.field_8037);

        // Row 1-3: their active listings (click to take back)
        for (int i = 0; i < myListings.size() && i < PAGE_SIZE; i++) {
            PokemonListing listing = myListings.get(i);
            class_1799 stack = new class_1799(class_1802.field_8803);
            stack.method_57379(class_9334.field_49631, class_2561.method_43470(
                    PokemonListingManager.buildTooltip(listing) + "\n§cClick to take back"));
            inv.method_5447(i, stack);
        }

        // Row 4: divider
        class_1799 divider = new class_1799(class_1802.field_8157);
        divider.method_57379(class_9334.field_49631, class_2561.method_43470("§7── Your Party (click to list) ──"));
        // Slots 27-35 take the divider, and the click handler ignores them.
        for (int i = PAGE_SIZE; i < PAGE_SIZE + 9; i++) inv.method_5447(i, divider);

        // Row 5: their party slots as buttons
        try {
            // If loading the party fails, the error is logged and the rest of the menu still
            // builds with an empty party row.
            PartyStore party = Cobblemon.INSTANCE.getStorage().getParty(owner);
            for (int i = 0; i < 6; i++) {
                Pokemon pokemon = party.get(i);
                // An empty party position leaves its slot blank; slot 36+i mirrors party position
                // i.
                if (pokemon == null) continue;
                class_1799 stack = new class_1799(class_1802.field_8574);
                stack.method_57379(class_9334.field_49631, class_2561.method_43470(
                        "§e" + pokemon.getSpecies().getName() + " §7Lv." + pokemon.getLevel()
                                + (pokemon.getShiny() ? " §6✨" : "")
                                + "\n§aClick to list for fixed price"));
                inv.method_5447(36 + i, stack);
            }
        } catch (Exception e) {
            PokeShopMod.LOGGER.error("Failed to load party", e);
        }

        // Back
        class_1799 back = new class_1799(class_1802.field_8077);
        back.method_57379(class_9334.field_49631, class_2561.method_43470("§cBack"));
        inv.method_5447(BACK_SLOT, back);
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        class_3222 serverPlayer = (class_3222) player;
        if (slotIndex < 0) return;

        if (slotIndex == BACK_SLOT) {
            serverPlayer.method_7346();
            PokemonTradeMenuGui.open(serverPlayer);
            return;
        }

        // Take back own listing
        if (slotIndex < PAGE_SIZE) {
            // Clicks on empty listing slots do nothing.
            if (slotIndex < myListings.size()) {
                PokemonListing listing = myListings.get(slotIndex);
                // The Pokémon is returned only if its listing was still there to remove (it may
                // have been bought since this menu opened), and the menu is then reopened from
                // fresh data.
                if (PokemonListingManager.removeListing(listing.listingId)) {
                    PokemonListingManager.givePokemon(serverPlayer, listing.pokemonData, serverPlayer.method_5682());
                    serverPlayer.method_7353(Texts.success("Took back §e"
                            + listing.pokemonName + " §afrom your listings."), false);
                }
                serverPlayer.method_7346();
                open(serverPlayer);
            }
            return;
        }

        // Click party slot to list for price
        if (slotIndex >= PAGE_SIZE && slotIndex < PAGE_SIZE + 9) return; // divider
        // Slots 36-41 map to party positions 0-5; for example, slot 38 is position 2. The party is
        // read again here instead of relying on what setup showed, so a position emptied since
        // then is caught by the null check.
        if (slotIndex >= 36 && slotIndex <= 41) {
            int partySlot = slotIndex - 36;
            try {
                PartyStore party = Cobblemon.INSTANCE.getStorage().getParty(serverPlayer);
                Pokemon pokemon = party.get(partySlot);
                if (pokemon != null) {
                    // The menu is closed before the price prompt, and the price itself is then
                    // collected from chat.
                    serverPlayer.method_7346();
                    serverPlayer.method_7353(Texts.info(
                            "Type the price for §e" + pokemon.getSpecies().getName() + " §7in chat:"), false);
                    ChatPriceSession.startPokeListingSession(serverPlayer, partySlot, false);
                }
            } catch (Exception e) {
                serverPlayer.method_7353(Texts.error("Failed to read party."), false);
            }
        }
    }

    @Override
    public boolean method_7597(class_1657 player) { return true; }

    public static void open(class_3222 player) {
        // Opens through an anonymous factory whose createMenu builds a fresh instance, so each
        // opening reads the owner's listings anew.
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() {
                return class_2561.method_43470("§e📝 Edit Listings");
            }
            @Override
            public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 p) {
                return new EditPokemonListingsGui(syncId, playerInv, (class_3222) p);
            }
        });
    }
}
