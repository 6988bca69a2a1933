/*
 * Checks fixed-price Pokémon listings and the server Pokémon shop on one server started for the
 * class. Trading screens are reached through PokeSteps: Edit Listings at 5, PokeMarket at 1 and
 * Server Pokemon Shop at 25. Prices are typed in chat, and slots are found by their printed
 * labels. A Pokémon is compared by its full inv line, so a match means species, level, shininess,
 * gender and nature all came through unchanged.
 */
package com.bravotro;

import static com.bravotro.PokeSteps.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 9, 10, 15, 16: fixed-price Pokémon listings (Edit Listings, PokeMarket) and the server Pokémon shop. */
class PokemonListingTest {
    static Harness h;

    @BeforeAll
    static void start() throws Exception { h = Harness.start(); }

    @Test
    void editListingsListsByChatAndTakesBack() {
        h.run("join Eli", "Eli pokemon eevee 7");
        // Kept to check that a cancelled or taken-back listing returns this same Pokémon.
        String eevee = party(h.run("Eli inv"), "Eli", 0);
        String out = trading(h, "Eli", 5);
        assertTrue(out.contains("[Eli] screen: 📝 Edit Listings"), out);
        assertTrue(out.contains("[Eli]   36: minecraft:egg x1 \"Eevee Lv.7 | Click to list for fixed price\""), out);
        // A price of 0 cancels the listing and leaves Eevee in the party.
        out = h.run("Eli click 36", "Eli say 0", "Eli inv");
        assertTrue(out.contains("[Eli] Price must be positive. Listing cancelled."), out);
        assertEquals(eevee, party(out, "Eli", 0));
        trading(h, "Eli", 5);
        // A valid price takes Eevee out of the party, and the typed price never appears as public
        // chat.
        out = h.run("Eli click 36", "Eli say 250", "Eli inv");
        assertTrue(out.contains("[Eli] Type the price for Eevee in chat:"), out);
        assertTrue(out.contains("[Eli] Eevee is now listed for 250 CD!"), out);
        assertFalse(out.contains("party 0") || out.contains("<Eli>"), out);
        // The listings file is stored with a space after each colon, which this match depends on.
        assertTrue(read(LISTINGS).contains("\"pokemonName\": \"Eevee\""));

        out = trading(h, "Eli", 5);
        // The listing takes slot 0 of Edit Listings, ahead of the party row at 36.
        assertTrue(out.contains("[Eli]   0: minecraft:name_tag x1 \"Eevee | Level: 7 |"), out);
        assertTrue(out.contains("| Price: 250 CD | Seller: Eli | Click to take back\""), out);
        out = h.run("Eli click 0", "Eli inv");
        assertTrue(out.contains("[Eli] Took back Eevee from your listings."), out);
        assertEquals(eevee, party(out, "Eli", 0));
        assertFalse(read(LISTINGS).contains("Eevee"));
    }

    @Test
    void pokeMarketSellsFixedPriceListing() {
        h.run("join Sam", "join Ben", "join Pip", "Ben money 150", "Pip money 99");
        // list prints Sam's party before listing, so this line describes the Pikachu being sold.
        String pikachu = party(list(h, "Sam", "pikachu", false, 100), "Sam", 0);
        String out = trading(h, "Sam", 1);
        // slot returns the last matching slot, here Sam's own listing, and the click is refused.
        assertTrue(h.run("Sam click " + slot(out, "Sam", "Seller: Sam")).contains("[Sam] You can't buy your own listing!"));
        out = trading(h, "Pip", 1);
        out = h.run("Pip click " + slot(out, "Pip", "Seller: Sam"), "Pip inv");
        // 99 CD against a price of 100 fails with no charge.
        assertTrue(out.contains("[Pip] Not enough CD! Need 100, you have 99.") && out.contains("[Pip]   balance: 99 CD"), out);

        out = trading(h, "Ben", 1);
        assertTrue(out.contains("[Ben] screen: 🏪 PokeMarket — Page 1"), out);
        // Ben pays 100, going from 150 to 50, and Sam gets 100 starting from 0. The bought Pikachu
        // matches Sam's line exactly.
        out = h.run("Ben click " + slot(out, "Ben", "Pikachu | Level: 10 |"), "Ben inv", "Sam inv");
        assertTrue(out.contains("[Ben] Bought Pikachu for 100 CD! Check your party/PC."), out);
        assertTrue(out.contains("[Sam] Your Pikachu was sold for 100 CD!"), out);
        assertTrue(out.contains("[Ben]   balance: 50 CD") && out.contains("[Sam]   balance: 100 CD"), out);
        assertEquals(pikachu, party(out, "Ben", 0));
        // The screen printed after the buy no longer shows the listing.
        assertFalse(out.contains("Seller: Sam"), out);
    }

    @Test
    void staleScreensNeitherSellNorReturnAListingTwice() {
        h.run("join Rue", "join Tom", "join Ula", "Tom money 300", "Ula money 300");
        String abra = party(list(h, "Rue", "abra", false, 100), "Rue", 0);
        String out = trading(h, "Ula", 1);
        // Ula's slot is taken from a screen printed before anyone buys.
        int at = slot(out, "Ula", "Seller: Rue");
        trading(h, "Rue", 5);
        // Tom buys first. Ula's stale click and Rue's take-back of slot 0 then both find the
        // listing gone.
        out = h.run("Tom click " + slot(trading(h, "Tom", 1), "Tom", "Seller: Rue"), "Ula click " + at, "Rue click 0",
                "Tom inv", "Ula inv", "Rue inv");
        assertTrue(out.contains("[Tom] Bought Abra for 100 CD!") && out.contains("[Ula] Listing no longer available."), out);
        assertFalse(out.contains("Took back"), out);
        assertEquals(abra, party(out, "Tom", 0));
        // Only Tom paid and only Tom received Abra. Rue was paid once and got nothing back.
        assertTrue(out.contains("[Ula]   balance: 300 CD") && party(out, "Ula", 0) == null, out);
        assertTrue(out.contains("[Rue]   balance: 100 CD") && party(out, "Rue", 0) == null, out);
    }

    @Test
    void offlineSellerIsPaidAndToldOnNextJoin() {
        h.run("join Oli", "join Oz", "Oz money 120");
        list(h, "Oli", "psyduck", false, 80);
        h.run("leave Oli");
        String out = trading(h, "Oz", 1);
        // Oz has 120, pays 80 and keeps 40.
        assertTrue(h.run("Oz click " + slot(out, "Oz", "Seller: Oli")).contains("[Oz] Bought Psyduck for 80 CD!"));
        out = h.run("join Oli", "Oli inv");
        assertTrue(out.contains("[Oli] Oz bought your Psyduck for 80 CD!") && out.contains("[Oli]   balance: 80 CD"), out);

        // A seller this server has no profile for is paid by the UUID on the listing.
        UUID gil = UUID.randomUUID();
        // Added directly to the manager under a random UUID no player has, at 40 CD, exactly what
        // Oz has left.
        PokemonListingManager.addListing(new PokemonListing(gil, "Gil", "{\"species\":\"Onix\",\"level\":9}", "Onix",
                null, 9, false, "MALE", "hardy", "", "", "", 40, false, false));
        h.run("Oz click " + slot(trading(h, "Oz", 1), "Oz", "Seller: Gil"));
        // The payment lands in Gil's offline balance under that UUID.
        assertEquals(BigInteger.valueOf(40), CobbleDollarsHook.getOfflineBalance(gil, h.host.server()));
    }

    @Test
    void spsEditCopiesPartyPokemonIntoServerShopAndRemovesIt() {
        h.run("join Ada op", "join Noa", "Ada pokemon mew 50");
        // Without op the command is unknown.
        assertTrue(h.run("Noa /sps edit").contains("[Noa] Unknown or incomplete command: /sps edit"));
        String mew = party(h.run("Ada inv"), "Ada", 0);
        String out = h.run("Ada /sps edit");
        assertTrue(out.contains("[Ada] screen: 🏛️ Server Pokemon Shop Editor"), out);
        assertTrue(out.contains("[Ada]   36: minecraft:egg x1 \"Mew Lv.50 | Click to add to server shop |"), out);
        // Adding copies the Pokémon, so Mew stays in Ada's party unchanged.
        out = h.run("Ada click 36", "Ada say 500", "Ada inv");
        assertTrue(out.contains("[Ada] Type the price for Mew in the server shop:"), out);
        assertTrue(out.contains("[Ada] Mew added to server shop for 500 CD!"), out);
        assertEquals(mew, party(out, "Ada", 0));
        assertTrue(read(LISTINGS).contains("\"pokemonName\": \"Mew\""));

        out = h.run("Ada /sps edit");
        assertTrue(out.contains("Price: 500 CD | Seller: Server | Click to remove from server shop"), out);
        // Removing from the server shop leaves the party as it was, and the file loses the entry.
        out = h.run("Ada click " + slot(out, "Ada", "Mew | Level: 50"), "Ada inv");
        assertTrue(out.contains("[Ada] Removed Mew from server shop."), out);
        assertFalse(out.contains("Mew | Level"), out);
        assertEquals(mew, party(out, "Ada", 0));
        assertFalse(read(LISTINGS).contains("Mew"));
    }

    @Test
    void serverPokemonShopSellsCopiesAndKeepsTheListing() {
        h.run("join Sid op", "join Bo", "Bo money 1000", "Sid pokemon dratini 30");
        String dratini = party(h.run("Sid inv"), "Sid", 0);
        h.run("Sid /sps edit", "Sid click 36", "Sid say 300");
        String out = trading(h, "Bo", 25);
        assertTrue(out.contains("[Bo] screen: 🏛️ Server Pokemon Shop — Page 1"), out);
        out = h.run("Bo click " + slot(out, "Bo", "Dratini | Level: 30"));
        assertTrue(out.contains("[Bo] Bought Dratini from server shop for 300 CD! Check your party/PC."), out);
        // The slot is found again on the screen printed after the first buy, which still lists
        // Dratini.
        out = h.run("Bo click " + slot(out, "Bo", "Dratini | Level: 30"), "Bo inv", "Sid inv");
        // Two buys at 300 take Bo from 1000 to 400. Both copies match Sid's Dratini, Sid keeps his
        // own, and the listing stays in the file.
        assertTrue(out.contains("[Bo]   balance: 400 CD"), out);
        assertEquals(dratini, party(out, "Bo", 0));
        assertEquals(dratini, party(out, "Bo", 1));
        assertEquals(dratini, party(out, "Sid", 0));
        assertTrue(read(LISTINGS).contains("\"pokemonName\": \"Dratini\""));
    }
}
