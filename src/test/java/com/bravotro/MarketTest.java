/*
 * End-to-end checks of the player Market, run against one console-hosted server started once for
 * the class. Sellers list items through My Shop with list. Buyers reach a listing with
 * openListings, which finds the overview slot by its printed label and clicks it. Assertions read
 * the console lines each step printed and the sellers' shop files. Both tests share the server, so
 * each uses its own players.
 */
package com.bravotro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_9334;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 5: the Market overview, buying through a listing, and stale listings. */
class MarketTest {
    /**
     * Shared by both tests. A player who never gets a money line starts at 0 CD, as Ned's balance
     * of exactly 8 CD after one sale shows.
     */
    static Harness h;

    @BeforeAll
    static void start() throws Exception { h = Harness.start(); }

    /**
     * Gives the stack, optionally names it, queues it from slot 81 of My Shop and prices it in
     * chat after close. Naming slot 0 and clicking 81 both assume the player's inventory was empty
     * before the give, so the new stack comes first.
     */
    static void list(String player, String item, int count, String name, int price) {
        h.run(player + " give " + item + " " + count);
        if (name != null)
            h.host.player(player).method_31548().method_5438(0).method_57379(class_9334.field_49631, class_2561.method_43470(name));
        h.run(player + " /shop", player + " click 1", player + " click 81", player + " close", player + " say " + price);
    }

    /** Opens the Market and clicks the overview slot of the item whose label starts with label. */
    static String openListings(String player, String label) {
        String out = h.run(player + " /shop", player + " click 3");
        // label is spliced in as a regex, so callers escape | as \\|. Group 1 is the slot number
        // printed before the item id.
        Matcher m = Pattern.compile("(\\d+): minecraft:\\w+ x1 \"" + label).matcher(out);
        assertTrue(m.find(), out);
        return out + h.run(player + " click " + m.group(1));
    }

    @Test
    void overviewShowsLowestPriceAndCountAndListingsSell() {
        h.run("join Mia", "join Ned", "join Ola", "Ola money 1000");
        list("Mia", "diamond", 5, null, 10);
        list("Ned", "diamond", 2, null, 8);
        list("Ned", "stone", 3, "Lucky Stone", 4);
        // The two diamond listings share one overview row showing the cheaper price, Ned's 8
        // rather than Mia's 10. On the listings page Ned's entry comes first even though Mia
        // listed earlier.
        String out = openListings("Ola", "Diamond \\| Lowest: 8 CD \\| Listings: 2 \\|");
        assertTrue(out.contains("\"Stone | Lowest: 4 CD | Listings: 1 |"), out);
        assertTrue(out.contains("[Ola] screen: Diamond Listings — Page 1"), out);
        assertTrue(out.contains("  0: minecraft:diamond x1 \"Diamond | Price: 8 CD each | Stock: 2 | Seller: ned"), out);
        assertTrue(out.contains("  1: minecraft:diamond x1 \"Diamond | Price: 10 CD each | Stock: 5 | Seller: mia"), out);
        // Buying one of Ned's diamonds takes Ola from 1000 to 992 and Ned from 0 to 8.
        out = h.run("Ola click 0", "Ola say 1", "Ola inv", "Ned inv");
        assertTrue(out.contains("[Ola] Bought 1x Diamond for 8 CD!"), out);
        assertTrue(out.contains("[Ned] Earned 8 CD from Ola via market!"), out);
        assertTrue(out.contains("[Ola]   inv 0: minecraft:diamond x1\n") && out.contains("[Ola]   balance: 992 CD"), out);
        assertTrue(out.contains("[Ned]   balance: 8 CD"), out);

        // An item with data arrives with it.
        openListings("Ola", "Stone");
        // Two stones at 4 CD cost 8, so 992 drops to 984. The stone lands in inv 1 because the
        // diamond holds inv 0, and it keeps its Lucky Stone name.
        out = h.run("Ola click 0", "Ola say 2", "Ola inv");
        assertTrue(out.contains("[Ola]   inv 1: minecraft:stone x2 \"Lucky Stone\""), out);
        assertTrue(out.contains("[Ola]   balance: 984 CD"), out);
    }

    @Test
    void staleAndOwnListingsAreRefused() throws Exception {
        h.run("join Pia", "join Quin", "Quin money 100");
        list("Pia", "apple", 2, null, 6);
        list("Pia", "apple", 1, null, 9);
        openListings("Quin", "Apple");
        // Quin picks index 0, the 6 CD entry, before typing an amount.
        h.run("Quin click 0");
        // Pia takes back the 6 CD entry, so the 9 CD one moves into its place.
        h.run("Pia /shop", "Pia click 1", "Pia click 0", "Pia close");
        // Index 0 now holds the 9 CD apples, yet the buy is refused, so it is bound to the entry
        // picked and not to its position. No CD moves, and Pia's remaining entry keeps qty 1.
        String out = h.run("Quin say 1", "Quin inv");
        assertTrue(out.contains("[Quin] Item no longer available."), out);
        assertTrue(out.contains("[Quin]   balance: 100 CD") && !out.contains("inv 0"), out);
        assertTrue(Harness.read("config/bravotro/shops/pia.json").contains("\"qty\":1"));

        openListings("Pia", "Apple");
        out = h.run("Pia click 0", "Pia say 1");
        assertTrue(out.contains("[Pia] You can't buy your own items!"), out);
        assertFalse(out.contains("Bought"), out);
    }
}
