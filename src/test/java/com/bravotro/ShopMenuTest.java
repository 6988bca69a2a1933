/*
 * Checks the startup line and that each Shop Menu button opens its screen, using one shared
 * Harness with Alice and Bob joined and Bob holding a diamond. Button 5 is tried twice: with an
 * empty server shop it only answers in chat, and after an operator prices an apple through
 * /pokeshopedit it opens the Server Shop.
 */
package com.bravotro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 1: the mod loads through the console host, and /shop opens the Shop Menu and its screens. */
class ShopMenuTest {
    static Harness h;

    @BeforeAll
    static void start() throws Exception {
        h = Harness.start();
        h.run("join Alice", "join Bob", "Bob give diamond 1");
    }

    @Test
    void shopOpensTheShopMenu() {
        assertTrue(h.out().contains("Server started with mod bravotro"));
        String out = h.run("Alice /shop");
        assertTrue(out.contains("[Alice] screen: Shop Menu"), out);
        assertTrue(out.contains("1: minecraft:chest x1 \"📦 My Shop"), out);
    }

    @Test
    void eachButtonOpensItsScreen() {
        String[][] buttons = {
            {"1", "screen: Your Shop"}, {"3", "screen: Market — Page 1"},
            {"7", "screen: Players & Leaderboard — Page 1"}, {"11", "screen: Pokémon Trading"},
            {"15", "screen: 🎰 Gamble"}};
        // /shop is reopened before every click, so each click lands on the menu and not on the
        // screen the previous click opened.
        for (String[] b : buttons) {
            h.run("Bob /shop");
            String out = h.run("Bob click " + b[0]);
            // startsWith requires the screen line to be the first output of the click.
            assertTrue(out.startsWith("[Bob] " + b[1]), out);
        }
        h.run("Bob /shop");
        String out = h.run("Bob click 5");
        assertTrue(out.contains("[Bob] The server shop is empty."), out);
        // An empty server shop opens no screen at all.
        assertFalse(out.contains("screen:"), out);

        // With an item in the server shop, the same button opens it.
        h.run("join Carol op", "Carol give apple 1", "Carol /pokeshopedit", "Carol click 81", "Carol close",
            "Carol say 5", "Bob /shop");
        out = h.run("Bob click 5");
        assertTrue(out.startsWith("[Bob] screen: Server Shop — Page 1"), out);
        assertTrue(out.contains("0: minecraft:apple x1 \"Apple - 5 CD (∞ stock)"), out);
    }
}
