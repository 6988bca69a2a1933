/*
 * Drives buying from the server shop and the operator-only /pokeshopedit editor through console
 * commands, then checks both chat output and the saved servershop.json. One Harness starts with an
 * apple at 5 CD in that file. The buy test leaves the file as it found it, and the editor test
 * relies on that when it expects the apple at index 0 and new items after it.
 */
package com.bravotro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 6 and 7: buying from the server shop, and /pokeshopedit. */
class ServerShopTest {
    static Harness h;

    @BeforeAll
    static void start() throws Exception {
        h = Harness.start(() -> Harness.write("config/bravotro/servershop.json", "[{\"item\":\"minecraft:apple\",\"price\":5}]"));
    }

    /**
     * Reparses the file on every call, so each assert sees the latest save.
     */
    static JsonArray file() throws Exception {
        return JsonParser.parseString(Harness.read("config/bravotro/servershop.json")).getAsJsonArray();
    }

    @Test
    void chatAmountBuysFromInfiniteStock() throws Exception {
        // 362 makes 70 apples at 5 CD (350) leave 12, which is short of the 15 that three more
        // apples cost.
        h.run("join Uma", "Uma money 362");
        // Button 5 of the Shop Menu opens the server shop, and slot 0 picks the apple, which then
        // asks for an amount in chat.
        String out = h.run("Uma /shop", "Uma click 5", "Uma click 0");
        assertTrue(out.contains("[Uma]   0: minecraft:apple x1 \"Apple - 5 CD (∞ stock) Click to buy\""), out);
        assertTrue(out.contains("[Uma] How many Apple do you want? (5 CD each, ∞ stock)"), out);
        out = h.run("Uma say 70", "Uma inv");
        assertTrue(out.contains("[Uma] Bought 70x Apple from the server shop for 350 CD!"), out);
        // 70 apples fill one stack of 64 and put the other 6 in the next slot.
        assertTrue(out.contains("inv 0: minecraft:apple x64\n") && out.contains("inv 1: minecraft:apple x6\n"), out);
        assertTrue(out.contains("[Uma]   balance: 12 CD"), out);
        out = h.run("Uma /shop", "Uma click 5", "Uma click 0", "Uma say 3", "Uma inv");
        // The refused buy changes neither the balance nor the apples.
        assertTrue(out.contains("[Uma] Not enough CD! Need 15, you have 12."), out);
        assertTrue(out.contains("[Uma]   balance: 12 CD") && out.contains("inv 1: minecraft:apple x6\n"), out);
        // Infinite stock: buying never rewrites the apple's entry.
        assertTrue(file().toString().contains("{\"item\":\"minecraft:apple\",\"price\":5}"), file().toString());
    }

    @Test
    void pokeshopeditAddsRepricesAndRemovesItems() throws Exception {
        // Only Root joins as an operator, so the command is unknown to Vic.
        h.run("join Vic", "join Root op");
        assertTrue(h.run("Vic /pokeshopedit").contains("[Vic] Unknown or incomplete command: /pokeshopedit"));

        // Clicks 81 and 82 queue the diamonds and then the stone; closing the editor starts the
        // price prompts, diamonds first.
        String out = h.run("Root give diamond 3", "Root give stone 2", "Root /pokeshopedit", "Root click 81",
            "Root click 82", "Root close");
        assertTrue(out.contains("[Root] screen: Server Shop Editor"), out);
        assertTrue(out.contains("[Root] Type the price for 3x Diamond in the server shop"), out);
        // Items queued while the first batch is still being priced join its end.
        h.run("Root give egg 1", "Root /pokeshopedit", "Root click 81", "Root close");
        // Answers go in queue order: 40 prices the diamonds, cancel skips the stone, and 3 prices
        // the egg that was queued last.
        out = h.run("Root say 40", "Root say cancel", "Root say 3", "Root inv");
        assertTrue(out.contains("[Root] Added Diamond to server shop for 40 CD."), out);
        assertTrue(out.contains("[Root] Skipped.") && out.contains("[Root] All items added to server shop!"), out);
        assertTrue(out.contains("[Root] Added Egg to server shop for 3 CD."), out);
        // The skipped stone is back in the inventory, while the priced diamonds are gone from it.
        assertTrue(out.contains("[Root]   inv 0: minecraft:stone x2\n") && !out.contains("diamond x"), out);
        // New entries are appended after the apple already at index 0.
        assertEquals("minecraft:diamond", file().get(1).getAsJsonObject().get("item").getAsString());

        // The same item priced again updates its price instead of adding a second entry; a buyer
        // who chose it at the old price buys nothing.
        h.run("Vic /shop", "Vic click 5", "Vic click 1");
        // Vic has picked the diamond at 40 CD and not yet answered the amount prompt when Root
        // reprices it to 25.
        h.run("Root give diamond 1", "Root /pokeshopedit", "Root click 82", "Root close", "Root say 25");
        JsonArray f = file();
        // Apple, diamond and egg: three entries, with no second diamond.
        assertEquals(3, f.size(), f.toString());
        assertEquals(25, f.get(1).getAsJsonObject().get("price").getAsInt(), f.toString());
        out = h.run("Vic say 1");
        // Vic's pending answer buys nothing because the price it was chosen at is gone.
        assertTrue(out.contains("[Vic] Item no longer available."), out);

        out = h.run("Root /pokeshopedit");
        assertTrue(out.contains("  1: minecraft:diamond x1 \"Diamond - 25 CD Click to remove\""), out);
        // In the editor, clicking a listed entry removes it; slot 1 holds the diamond.
        out = h.run("Root click 1");
        assertTrue(out.contains("[Root] Removed Diamond from server shop."), out);
        assertFalse(out.contains("diamond"), out);
        assertFalse(file().toString().contains("diamond"), file().toString());
    }
}
