/*
 * Checks My Shop's add and take-back flow on one server started for the class. Items are queued by
 * clicking their inventory slots, 81 onward, and priced one at a time in chat after the screen
 * closes. Results are checked in the printed lines and in the owner's shop file, read with shop
 * and assertEntry. Each test uses its own player, whose lowercased name names the file.
 */
package com.bravotro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.class_2561;
import net.minecraft.class_9334;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 2 and 3: My Shop adds priced items and takes entries back; the stock rules behind it. */
class MyShopTest {
    static Harness h;

    @BeforeAll
    static void start() throws Exception { h = Harness.start(); }

    /**
     * Parses config/bravotro/shops/<owner>.json as an array of entries. owner must be lowercase to
     * match the file name, e.g. ann for Ann.
     */
    static JsonArray shop(String owner) throws Exception {
        return JsonParser.parseString(Harness.read("config/bravotro/shops/" + owner + ".json")).getAsJsonArray();
    }

    /**
     * Sets name on the stack in inventory slot invSlot through the player object rather than a
     * console line. inv then prints the name in quotes.
     */
    static void name(String player, int invSlot, String name) {
        h.host.player(player).method_31548().method_5438(invSlot).method_57379(class_9334.field_49631, class_2561.method_43470(name));
    }

    /**
     * Checks item id, price and qty of one entry, using the entry's JSON as the failure message.
     */
    static void assertEntry(JsonObject e, String item, int price, int qty) {
        assertEquals(item, e.get("item").getAsString(), e.toString());
        assertEquals(price, e.get("price").getAsInt(), e.toString());
        assertEquals(qty, e.get("qty").getAsInt(), e.toString());
    }

    @Test
    void queuedItemsArePricedInChatOnClose() throws Exception {
        h.run("join Ann", "Ann give diamond 5", "Ann give stone 3", "Ann /shop", "Ann click 1");
        // Clicking 81 and 82 queues the diamond and stone stacks and takes them out of the
        // inventory, so inv prints no slot.
        String out = h.run("Ann click 81", "Ann click 82", "Ann inv");
        assertTrue(out.contains("[Ann] 5x Diamond queued.") && out.contains("[Ann] 3x Stone queued."), out);
        assertFalse(out.contains(" inv "), out);
        // Closing starts the chat pricing, oldest queued stack first.
        out = h.run("Ann close");
        assertTrue(out.contains("[Ann] Type the price for 5x Diamond"), out);
        // Items queued while the first batch is still being priced join its end.
        h.run("Ann give egg 2", "Ann /shop", "Ann click 1", "Ann click 81", "Ann close");
        // Answers are taken in order: 10 prices Diamond, cancel returns Stone, 4 prices Egg. None
        // of these lines appears as public chat.
        out = h.run("Ann say 10", "Ann say cancel", "Ann say 4", "Ann inv");
        assertTrue(out.contains("[Ann] Added 5x Diamond for 10 CD each."), out);
        assertTrue(out.contains("[Ann] Type the price for 3x Stone"), out);
        assertTrue(out.contains("[Ann] Skipped. Item returned."), out);
        assertTrue(out.contains("[Ann] Added 2x Egg for 4 CD each."), out);
        assertTrue(out.contains("[Ann] All items added to your shop!"), out);
        // Stone comes back into the emptied inv 0.
        assertTrue(out.contains("[Ann]   inv 0: minecraft:stone x3\n"), out);
        assertFalse(out.contains("diamond") || out.contains("<Ann>"), out);
        JsonArray file = shop("ann");
        // Only the two priced stacks are stored, in the order they were priced.
        assertEquals(2, file.size(), file.toString());
        assertEntry(file.get(0).getAsJsonObject(), "minecraft:diamond", 10, 5);
        assertEntry(file.get(1).getAsJsonObject(), "minecraft:egg", 4, 2);
    }

    @Test
    void takingBackReturnsTheItemsWithTheirData() throws Exception {
        h.run("join Carl", "Carl give stone 4");
        name("Carl", 0, "Lucky Stone");
        String out = h.run("Carl /shop", "Carl click 1", "Carl click 81", "Carl close", "Carl say 7");
        assertTrue(out.contains("[Carl] Added 4x Lucky Stone for 7 CD each."), out);
        // The stored nbt string keeps the custom name while the entry's item id stays plain stone.
        assertTrue(shop("carl").get(0).getAsJsonObject().get("nbt").getAsString().contains("Lucky Stone"));
        out = h.run("Carl /shop", "Carl click 1");
        // The take-back label and message use the base item name, but the returned stack still
        // carries Lucky Stone.
        assertTrue(out.contains("[Carl]   0: minecraft:stone x4 \"Stone - 7 CD (x4) Click to take back\""), out);
        out = h.run("Carl click 0", "Carl inv");
        assertTrue(out.contains("[Carl] Took back 4x Stone."), out);
        assertTrue(out.contains("[Carl]   inv 0: minecraft:stone x4 \"Lucky Stone\""), out);
        assertEquals(0, shop("carl").size());
    }

    @Test
    void badPricesReturnTheItem() {
        h.run("join Dora", "Dora give apple 1", "Dora give stone 1", "Dora give egg 1",
            "Dora /shop", "Dora click 1", "Dora click 81", "Dora click 82", "Dora click 83", "Dora close");
        // abc fails to parse, while 0 and -3 parse but are not positive. Each failure returns its
        // stack and moves on to the next.
        String out = h.run("Dora say abc", "Dora say 0", "Dora say -3", "Dora inv");
        assertTrue(out.contains("[Dora] Invalid number. Item returned."), out);
        // Counts occurrences of the message: split with limit -1 keeps trailing empty pieces, so
        // two occurrences give three pieces.
        assertEquals(2, out.split("Price must be positive. Item returned.", -1).length - 1, out);
        assertTrue(out.contains("minecraft:apple x1") && out.contains("minecraft:stone x1")
            && out.contains("minecraft:egg x1"), out);
        // The closing message still appears when no stack was added.
        assertTrue(out.contains("[Dora] All items added to your shop!"), out);
    }

    @Test
    void stockMergesOnlyOnSameItemPriceAndData() throws Exception {
        // 150 diamonds fill three inventory stacks; all priced alike they merge into one entry.
        h.run("join Eve", "Eve give diamond 150", "Eve /shop", "Eve click 1", "Eve click 81", "Eve click 82",
            "Eve click 83", "Eve close", "Eve say 10", "Eve say 10", "Eve say 10");
        // Same item at a different price, so 12 CD makes a second entry of 2.
        h.run("Eve give diamond 2", "Eve /shop", "Eve click 1", "Eve click 81", "Eve close", "Eve say 12");
        h.run("Eve give diamond 1");
        // The new diamond lands in slot 0 because the earlier ones were all listed. Naming it
        // gives it different data, so even at 10 CD it makes a third entry.
        name("Eve", 0, "Shiny");
        h.run("Eve /shop", "Eve click 1", "Eve click 81", "Eve close", "Eve say 10");
        JsonArray file = shop("eve");
        assertEquals(3, file.size(), file.toString());
        assertEntry(file.get(0).getAsJsonObject(), "minecraft:diamond", 10, 150);
        assertEntry(file.get(1).getAsJsonObject(), "minecraft:diamond", 12, 2);
        assertEntry(file.get(2).getAsJsonObject(), "minecraft:diamond", 10, 1);

        // Taking back 150 gives full stacks and the rest.
        String out = h.run("Eve /shop", "Eve click 1", "Eve click 0", "Eve inv");
        // 150 comes back as 64 + 64 + 22, and only the merged entry leaves the file.
        assertTrue(out.contains("[Eve] Took back 150x Diamond."), out);
        assertTrue(out.contains("inv 0: minecraft:diamond x64\n") && out.contains("inv 1: minecraft:diamond x64\n")
            && out.contains("inv 2: minecraft:diamond x22\n"), out);
        assertEquals(2, shop("eve").size());
    }
}
