/*
 * Checks GachaPool's pull, hasStock and getNothingChance directly, then follows a player gacha
 * from the reward editor to a pull through the shared Harness, and then checks gacha.json loading.
 * The file is seeded with an entry holding only a name and a complete server pool named Daily with
 * one 50% CD entry. Gus gets 500 CD and Hal 100, while Lee has none until later.
 */
package com.bravotro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 19: gacha pull rules, and a reward added in the editor and pulled from the list (the gacha
 * screens have no route in this version, so they are opened directly); gacha.json loading.
 */
class GachaTest {
    static Harness h;

    @BeforeAll
    static void start() throws Exception {
        // The first element lacks poolId, cost and entries; the last test expects it to be skipped
        // while Daily still loads.
        h = Harness.start(() -> Harness.write("config/bravotro/gacha.json", "[{\"name\": \"Broken\"},"
                + "{\"poolId\": \"" + UUID.randomUUID() + "\", \"name\": \"Daily\", \"cost\": 5,"
                + " \"ownerUUID\": \"" + UUID.randomUUID() + "\", \"ownerName\": \"Server\", \"isServer\": true,"
                + " \"entries\": [{\"type\": \"CD\", \"chance\": 50.0, \"inStock\": true, \"cdAmount\": 10}]}]"));
        h.run("join Gus", "join Hal", "join Lee", "Gus money 500", "Hal money 100");
    }

    @Test
    void pullWalksTheChanceBandsInOrder() {
        GachaPool pool = new GachaPool("P", 0, UUID.randomUUID(), "X", true);
        assertFalse(pool.hasStock());
        assertNull(pool.pull());
        GachaEntry a = new GachaEntry(1, 0), b = new GachaEntry(2, 100);
        pool.entries.add(a);
        assertNull(pool.pull()); // every roll is past the last band
        pool.entries.add(b);
        for (int i = 0; i < 20; i++) assertSame(b, pool.pull()); // a's band is empty, b's covers the rest
        // a now spans 0 up to 100 and comes first, so every roll lands on it.
        a.chance = 100;
        a.inStock = false;
        for (int i = 0; i < 20; i++) assertNull(pool.pull()); // a hit on an out-of-stock entry gives nothing
        // hasStock only asks whether any entry is in stock, and b still is.
        assertTrue(pool.hasStock());
        b.inStock = false;
        assertFalse(pool.hasStock());
        a.chance = 30;
        b.chance = 20.5;
        // 100 − (30 + 20.5) = 49.5; the delta absorbs double rounding.
        assertEquals(49.5, pool.getNothingChance(), 1e-9);
    }

    @Test
    void rewardAddedInTheEditorIsPulledFromTheList() throws Exception {
        // A player pool (isServer false) owned by Gus, costing 30 CD per pull.
        GachaPool pool = new GachaPool("Lucky", 30, h.host.player("Gus").method_5667(), "Gus", false);
        GachaManager.addPool(pool);
        GachaRewardEditGui.open(h.host.player("Gus"), pool.poolId);
        // Clicking slot 46 in the reward editor starts a CD reward; the first chat message sets
        // the amount, 200, and the second sets the chance, 100.
        String out = h.run("Gus click 46", "Gus say 200", "Gus say 100");
        // The 200 CD is taken from Gus when the reward is added, leaving him 300.
        assertTrue(out.contains("[Gus] 200 CD held as reward — returned if removed."), out);
        assertTrue(out.contains("[Gus] Reward added with 100.0% chance!"), out);
        assertTrue(out.contains("\"200 CD | Chance: 100.0%"), out);

        // Lee's list is opened now, before Hal pulls, so it still shows the pool afterwards.
        GachaListGui.open(h.host.player("Hal"), false, 0);
        GachaListGui.open(h.host.player("Lee"), false, 0);
        out = h.run("Hal screen");
        assertTrue(out.contains("0: minecraft:player_head x1 \"Lucky | Cost: 30 CD | Owner: Gus"), out);
        out = h.run("Hal click 0", "Hal inv", "Gus inv");
        assertTrue(out.contains("[Gus] Hal pulled from your gacha Lucky! You earned 30 CD!"), out);
        assertTrue(out.contains("[Hal] You got 200 CD from Lucky!"), out);
        // Hal: 100 − 30 for the pull + 200 won = 270; Gus: 300 + 30 = 330.
        assertTrue(out.contains("[Hal]   balance: 270 CD"), out);
        assertTrue(out.contains("[Gus]   balance: 330 CD"), out);
        // Once given, the only reward is marked out of stock, and that state is saved to
        // gacha.json.
        assertTrue(Harness.read("config/bravotro/gacha.json").contains("\"inStock\": false"));
        // Lee's list was opened before that pull: the emptied pool takes nothing.
        out = h.run("Lee money 100", "Lee click 0", "Lee inv", "Gus inv");
        assertTrue(out.contains("[Lee] This gacha is out of stock."), out);
        // The refused pull moves no CD: Lee keeps 100 and Gus stays at 330.
        assertTrue(out.contains("[Lee]   balance: 100 CD") && out.contains("[Gus]   balance: 330 CD"), out);
        // Its only reward given out, the player pool is no longer listed.
        GachaListGui.open(h.host.player("Hal"), false, 0);
        assertTrue(h.run("Hal screen").contains("\"No gacha pools available.\""));
    }

    @Test
    void aBrokenPoolInGachaJsonIsSkippedAndTheRestLoad() {
        // Startup finished despite the broken entry.
        assertTrue(h.out().contains("Server started with mod bravotro"));
        GachaListGui.open(h.host.player("Lee"), true, 0);
        String out = h.run("Lee screen");
        // Daily, the valid pool, is listed at slot 0, and the broken entry is not listed.
        assertTrue(out.contains("0: minecraft:") && out.contains("\"Daily | Cost: 5 CD"), out);
        assertFalse(out.contains("Broken"), out);
    }
}
