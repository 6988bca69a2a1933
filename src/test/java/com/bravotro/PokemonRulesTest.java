/*
 * Checks that data files cut short or holding the wrong JSON shape load as nothing without
 * stopping the server, then checks PokemonListing's bid and expiry rules by calling it directly.
 * One Harness serves both tests, and the step given to Harness.start writes the three broken
 * files.
 */
package com.bravotro;

import static com.bravotro.PokeSteps.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Bid rules of PokemonListing that the console path cannot reach, and starting on broken data files. */
class PokemonRulesTest {
    static Harness h;

    @BeforeAll
    static void start() throws Exception {
        h = Harness.start(() -> {   // files cut short, as by a crash while writing, or holding the wrong shape
            // The listings array ends on a trailing comma and never closes, so it cannot parse
            // even though its one entry is complete.
            Harness.write(LISTINGS, "[{\"pokemonName\": \"Ghost\", \"sellerName\": \"Rulz\", \"price\": 5, \"isBid\": false},");
            // The text is well-formed JSON, so the test below checks that its message never
            // reaches the player.
            Harness.write("config/bravotro/notifications.json", "{\"rulz\": \"You have mail\"}");
            // The pending array is never closed.
            Harness.write("config/bravotro/pending_pokemon.json", "{\"rulz\": [\"{species:\\\"Gastly\\\",level:5}\"");
        });
    }

    @Test
    void brokenDataFilesLoadNothingAndTheServerRuns() {
        assertTrue(h.out().contains("Server started with mod bravotro"), h.out());
        // trading is a PokeSteps helper; per the asserts below, button 1 leads to the fixed-price
        // PokeMarket and button 3 to the Bid Market.
        String out = h.run("join Rulz", "Rulz inv"), fixed = trading(h, "Rulz", 1), bids = trading(h, "Rulz", 3);
        // Nothing from the broken files may surface: no notification text, no returned Pokémon and
        // no line for party slot 0.
        assertFalse(out.contains("Notifications") || out.contains("mail") || out.contains("returned") || out.contains("party 0"), out);
        assertTrue(fixed.contains("[Rulz] screen: 🏪 PokeMarket — Page 1") && bids.contains("[Rulz] screen: 🔨 Bid Market — Page 1"));
        // Cutting at the screen title keeps earlier output out of the check, so a slot 0 line
        // after it could only come from the loaded Ghost listing.
        assertFalse(fixed.substring(fixed.indexOf("PokeMarket —")).contains("[Rulz]   0: "), fixed);
        assertFalse(bids.substring(bids.indexOf("Bid Market —")).contains("[Rulz]   0: "), bids);
    }

    @Test
    void listingRefusesSellerAndHighestBidderAndExpiresOnlyBids() {
        UUID seller = UUID.randomUUID(), a = UUID.randomUUID(), b = UUID.randomUUID();
        PokemonListing l = new PokemonListing(seller, "S", "", "Mon", "", 5, false, "MALE", "hardy", "", "", "", 101, true, false);
        // The seller's own bid is refused and leaves no highest bidder.
        assertFalse(l.placeBid(seller, "S"));
        assertNull(l.highestBidderUUID);
        assertTrue(l.placeBid(a, "A"));
        assertEquals(107, l.price);               // 101 * 1.05 = 106.05, rounded up
        // The current highest bidder cannot outbid themselves, so the price stays at 107.
        assertFalse(l.placeBid(a, "A"));
        assertEquals(107, l.price);
        assertTrue(l.placeBid(b, "B"));
        // 107 * 1.05 = 112.35, rounded up to 113.
        assertEquals(113, l.price);
        assertEquals("B", l.highestBidderName);

        assertFalse(l.isExpired());
        // Moving listedTime back ages the listing without waiting, on either side of a 24-hour
        // limit.
        l.listedTime -= 24 * 3600_000L - 60_000;  // 23 h 59 m old
        assertFalse(l.isExpired());
        l.listedTime -= 120_000;                  // 24 h 1 m old
        assertTrue(l.isExpired());
        // The same listing, now 24 h 1 m old, is not expired once it is a fixed-price listing.
        l.isBid = false;
        assertFalse(l.isExpired());
    }
}
