/*
 * Builds a six-row chest menu in which a player curates the server Pokémon shop. The top 27 slots
 * show current server listings and remove one when clicked. A divider fills the next row, slots
 * 36–41 mirror the player's Cobblemon party, and slot 53 closes the menu. The listing list is
 * fetched once in the constructor, so slot i and listings.get(i) stay paired until the menu is
 * rebuilt through open(). Picking a party member copies its serialized data and summary stats into
 * a chat price session, and the Pokémon stays in the party.
 */
package com.bravotro;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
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
import net.minecraft.class_5455;
import net.minecraft.class_9334;

/**
 * GUI to pick from your party Pokemon and list them in the server shop.
 *   Slots 0-26  = existing server shop listings (click to remove)
 *   Slots 27-35 = divider
 *   Slots 36-41 = your party Pokemon (click to select for listing)
 *   Slot 53     = back button
 */
public class BravoTroEditGui extends class_1707 {

    /**
     * Number of listing slots, and also the first divider slot, so the divider row covers slots
     * 27–35.
     */
    private static final int PAGE_SIZE   = 27;
    private static final int BACK_SLOT   = 53;

    private final class_3222     admin;
    /**
     * Snapshot taken at construction; click handling indexes this same list, which is why every
     * change is followed by a close and reopen.
     */
    private final List<PokemonListing> listings;
    private final class_1277     inv;

    public BravoTroEditGui(int syncId, class_1661 playerInv, class_3222 admin) {
        // Slot constants below assume this 54-slot, six-row layout.
        super(class_3917.field_17327, syncId, playerInv, new class_1277(54), 6);
        this.admin    = admin;
        this.listings = PokemonListingManager.getServerListings();
        // The container handed to super is read back and cast so setup can write stacks into it.
        this.inv      = (class_1277) method_7629();
        setup();
    }

    private void setup() {
        // Every slot is first reset to the empty stack, so positions with no listing or party
        // member stay blank.
        for (int i = 0; i < 54; i++) inv.method_5447(i, class_1799.field_8037);

        // Slots 0-26: existing server listings
        for (int i = 0; i < listings.size() && i < PAGE_SIZE; i++) {
            // Only listings 0–26 get a slot here; with 30 listings, indices 27–29 have no button
            // in this menu.
            PokemonListing listing = listings.get(i);
            class_1799 stack = new class_1799(class_1802.field_8803);
            // The listing tooltip gets a removal hint appended and is attached to the stack as its
            // label.
            stack.method_57379(class_9334.field_49631,
                class_2561.method_43470(PokemonListingManager.buildTooltip(listing)
                    + "\n§cClick to remove from server shop"));
            inv.method_5447(i, stack);
        }

        // Divider in slots 27-35
        class_1799 divider = new class_1799(class_1802.field_8157);
        divider.method_57379(class_9334.field_49631,
            class_2561.method_43470("§7── Your Party — click to add to server shop ──"));
        // One divider stack instance is placed into all nine slots 27–35.
        for (int i = PAGE_SIZE; i < PAGE_SIZE + 9; i++) inv.method_5447(i, divider);

        // Slots 36-41: party Pokemon
        try {
            // The party belongs to the player captured at construction; if reading it throws, the
            // error is logged and the party row stays empty while the back button is still added.
            PartyStore party = Cobblemon.INSTANCE.getStorage().getParty(admin);
            for (int i = 0; i < 6; i++) {
                Pokemon pokemon = party.get(i);
                // Empty party positions are skipped, so slot 36+i always stands for party index i
                // even when earlier positions are empty.
                if (pokemon == null) continue;

                class_1799 stack = new class_1799(class_1802.field_8574);
                stack.method_57379(class_9334.field_49631,
                    class_2561.method_43470(
                        "§e" + pokemon.getSpecies().getName()
                            + " §7Lv." + pokemon.getLevel()
                            + (pokemon.getShiny() ? " §6✨" : "")
                            + "\n§aClick to add to server shop"
                            + "\n§7(Infinite stock — NOT taken from party)"));
                inv.method_5447(36 + i, stack);
            }
        } catch (Exception e) {
            PokeShopMod.LOGGER.error("Failed to load party for server shop edit", e);
        }

        class_1799 back = new class_1799(class_1802.field_8077);
        back.method_57379(class_9334.field_49631, class_2561.method_43470("§cBack"));
        inv.method_5447(BACK_SLOT, back);
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        class_3222 serverPlayer = (class_3222) player;
        // Negative slot indices return before any list access.
        if (slotIndex < 0) return;

        if (slotIndex == BACK_SLOT) {
            serverPlayer.method_7346();
            return;
        }

        // Top half — slots 0-26: remove listing
        if (slotIndex < PAGE_SIZE) {
            // Blank listing slots do nothing; with 3 listings, a click on slot 5 just returns.
            if (slotIndex < listings.size()) {
                PokemonListing listing = listings.get(slotIndex);
                // Removal goes through the manager by listingId and the local snapshot is left as
                // is, so the menu is closed and reopened to show the new contents.
                PokemonListingManager.removeListing(listing.listingId);
                serverPlayer.method_7353(
                    Texts.success("Removed §e" + listing.pokemonName + " §afrom server shop."), false);
                serverPlayer.method_7346();
                open(serverPlayer);
            }
            return;
        }

        // Divider
        if (slotIndex >= PAGE_SIZE && slotIndex < PAGE_SIZE + 9) return;

        // Bottom half — party slots 36-41
        if (slotIndex >= 36 && slotIndex <= 41) {
            // Maps slots 36–41 to party indices 0–5, e.g. slot 38 gives party index 2.
            int partySlot = slotIndex - 36;
            try {
                // Registry access from the player's server is required to serialize the Pokémon to
                // NBT text.
                class_5455 registryAccess = serverPlayer.method_5682().method_30611();
                // The party is read again at click time instead of reusing setup's view, so the
                // current occupant of that position (or null) is what gets listed.
                PartyStore party = Cobblemon.INSTANCE.getStorage().getParty(serverPlayer);
                Pokemon pokemon = party.get(partySlot);
                if (pokemon == null) return;

                String pokemonData = PokemonListingManager.pokemonToNbt(pokemon, registryAccess);
                String pokemonName = pokemon.getSpecies().getName();
                // A missing nickname is passed on as an empty string, not null.
                String nickname = pokemon.getNickname() != null ? pokemon.getNickname().getString() : "";
                int level = pokemon.getLevel();
                boolean shiny = pokemon.getShiny();
                String gender = pokemon.getGender().name();
                String nature = pokemon.getNature().getName().method_12832();

                StringBuilder moves = new StringBuilder();
                pokemon.getMoveSet().forEach(move -> {
                    // A separator goes before every move but the first, giving e.g. "Tackle,
                    // Growl".
                    if (moves.length() > 0) moves.append(", ");
                    moves.append(move.getName());
                });

                var ivs = pokemon.getIvs();
                // IVs are flattened into one line in fixed stat order, e.g. "HP:31 ATK:0 DEF:15
                // SPA:31 SPD:31 SPE:20".
                String ivsStr = "HP:" + ivs.getOrDefault(Stats.HP)
                    + " ATK:" + ivs.getOrDefault(Stats.ATTACK)
                    + " DEF:" + ivs.getOrDefault(Stats.DEFENCE)
                    + " SPA:" + ivs.getOrDefault(Stats.SPECIAL_ATTACK)
                    + " SPD:" + ivs.getOrDefault(Stats.SPECIAL_DEFENCE)
                    + " SPE:" + ivs.getOrDefault(Stats.SPEED);

                var evs = pokemon.getEvs();
                // EVs use the same label order as the IVs, so both strings line up.
                String evsStr = "HP:" + evs.getOrDefault(Stats.HP)
                    + " ATK:" + evs.getOrDefault(Stats.ATTACK)
                    + " DEF:" + evs.getOrDefault(Stats.DEFENCE)
                    + " SPA:" + evs.getOrDefault(Stats.SPECIAL_ATTACK)
                    + " SPD:" + evs.getOrDefault(Stats.SPECIAL_DEFENCE)
                    + " SPE:" + evs.getOrDefault(Stats.SPEED);

                // The menu closes before the price prompt so the player can answer in chat.
                serverPlayer.method_7346();
                serverPlayer.method_7353(
                    Texts.info("Type the price for §e" + pokemonName + " §7in the server shop:"), false);

                // Only copies of the data go into the session; nothing is removed from the party,
                // matching the infinite-stock note on the button.
                ChatPriceSession.startServerPokeListingSession(
                    serverPlayer, pokemonData, pokemonName, nickname,
                    level, shiny, gender, nature, moves.toString(),
                    ivsStr, evsStr);
            } catch (Exception e) {
                // Any exception while reading or serializing ends in this single chat error, and
                // no session is started.
                serverPlayer.method_7353(Texts.error("Failed to read party."), false);
            }
        }
    }

    @Override
    public boolean method_7597(class_1657 player) { return true; }

    /**
     * Each call builds a brand-new menu whose constructor re-reads the server listings and the
     * party.
     */
    public static void open(class_3222 player) {
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() {
                return class_2561.method_43470("§d🏛️ Server Pokemon Shop Editor");
            }
            @Override
            public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 p) {
                return new BravoTroEditGui(syncId, playerInv, (class_3222) p);
            }
        });
    }
}
