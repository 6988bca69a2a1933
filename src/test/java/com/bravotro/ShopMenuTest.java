package com.bravotro;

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
}
