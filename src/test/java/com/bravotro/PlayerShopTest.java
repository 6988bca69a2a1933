/*
 * Checks the Players leaderboard and buying from a single player's shop, on a world already
 * holding balance files for two players who never join. Buyers open the leaderboard from /shop
 * with click 7 and pick a head to open that seller's shop. They then click an entry and type an
 * amount in chat. Results are checked in printed lines, shop files and balance files.
 */
package com.bravotro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 4: the Players leaderboard ranks online and offline players; buying from a player's shop. */
@TestMethodOrder(MethodOrderer.MethodName.class)   // the leaderboard first, before more players join
class PlayerShopTest {
    static Harness h;

    /**
     * Path of a player's balance file, named by the name-based UUID of "OfflinePlayer:" + name.
     * Sam's file is read after Sam has played, so the host uses this same id.
     */
    static String balanceFile(String name) {
        return "world/cobbledollarsplayerdata/"
            + UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)) + ".json";
    }

    @BeforeAll
    static void start() throws Exception {
        // Zed's balance is a string under cobbleDollars and Rex's is a number under cobbledollars.
        // Both rank correctly on the leaderboard, so both forms are read.
        h = Harness.start(() -> {
            Harness.write(balanceFile("Zed"), "{\"name\":\"Zed\",\"cobbleDollars\":\"500\"}");
            Harness.write(balanceFile("Rex"), "{\"name\":\"Rex\",\"cobbledollars\":2000}");
        });
    }

    @Test
    void leaderboardOpensShopsAndBuysFromOnlineAndOfflineSellers() throws Exception {
        h.run("join Sam", "join Bea", "Sam give diamond 6", "Sam money 100", "Bea money 1000",
            "Sam /shop", "Sam click 1", "Sam click 81", "Sam close", "Sam say 10");
        // Ranks follow balance, highest first, online or not: Rex 2000, Bea 1000, Zed 500, Sam
        // 100. That puts Sam's head at slot 3.
        String out = h.run("Bea /shop", "Bea click 7");
        assertTrue(out.contains("  0: minecraft:player_head x1 \"#1 Rex [Offline] | Balance: 2000 CD | Items listed: 0"), out);
        assertTrue(out.contains("  1: minecraft:player_head x1 \"#2 Bea [Online] | Balance: 1000 CD"), out);
        assertTrue(out.contains("  2: minecraft:player_head x1 \"#3 Zed [Offline] | Balance: 500 CD"), out);
        assertTrue(out.contains("  3: minecraft:player_head x1 \"#4 Sam [Online] | Balance: 100 CD | Items listed: 1"), out);

        // Two diamonds at 10 CD cost 20. Bea goes from 1000 to 980, Sam from 100 to 120, and the
        // stored qty drops from 6 to 4.
        out = h.run("Bea click 3", "Bea click 0", "Bea say 2", "Bea inv", "Sam inv");
        assertTrue(out.contains("[Bea] screen: Sam's Shop — Page 1"), out);
        assertTrue(out.contains("[Bea]   0: minecraft:diamond x1 \"Diamond - 10 CD each (6 left) Click to buy\""), out);
        assertTrue(out.contains("[Bea] Bought 2x Diamond for 20 CD!"), out);
        assertTrue(out.contains("[Sam] Earned 20 CD from Bea!"), out);
        assertTrue(out.contains("[Bea]   inv 0: minecraft:diamond x2\n") && out.contains("[Bea]   balance: 980 CD"), out);
        assertTrue(out.contains("[Sam]   balance: 120 CD"), out);
        assertTrue(Harness.read("config/bravotro/shops/sam.json").contains("\"qty\":4"));

        // The owner cannot buy from their own shop.
        out = h.run("Sam /shop", "Sam click 7", "Sam click 3", "Sam click 0", "Sam say 1");
        // After the refusal no amount prompt is pending, so Sam's next say goes out as ordinary
        // chat.
        assertTrue(out.contains("[Sam] You can't buy from your own shop!"), out);
        assertTrue(out.contains("<Sam> 1"), out);

        // Offline seller: paid into the balance file, told on the next join; more than the stock
        // buys what is left, and the sold-out entry leaves the shop.
        h.run("leave Sam");
        // Sam shows as Offline but keeps his rank and his 120 CD.
        out = h.run("Bea /shop", "Bea click 7");
        assertTrue(out.contains("  3: minecraft:player_head x1 \"#4 Sam [Offline] | Balance: 120 CD"), out);
        // Asking for 9 with only 4 left buys 4 for 40 CD. Bea ends at 940, and the new diamonds
        // join the 2 already in inv 0.
        out = h.run("Bea click 3", "Bea click 0", "Bea say 9", "Bea inv");
        assertTrue(out.contains("[Bea] Only 4 in stock — bought 4x for 40 CD."), out);
        assertTrue(out.contains("[Bea]   inv 0: minecraft:diamond x6\n") && out.contains("[Bea]   balance: 940 CD"), out);
        // The offline payment is written to the balance file as a string, 120 + 40 = 160. The
        // sold-out entry leaves an empty array behind.
        assertTrue(Harness.read(balanceFile("Sam")).contains("\"cobbleDollars\":\"160\""));
        assertEquals("[]", Harness.read("config/bravotro/shops/sam.json"));
        out = h.run("join Sam", "Sam inv");
        assertTrue(out.contains("[Sam] Bea bought 4x Diamond for 40 CD from your shop!"), out);
        assertTrue(out.contains("[Sam]   balance: 160 CD"), out);
        // The sale notice is shown once; a second join shows nothing.
        assertFalse(h.run("leave Sam", "join Sam").contains("from your shop"));

        // A player without stock: the shop opens as a message.
        assertTrue(h.run("Bea /shop", "Bea click 7", "Bea click 2").contains("[Bea] Zed's shop is empty."));
    }

    @Test
    void notEnoughCdOrAChangedEntryBuysNothing() throws Exception {
        // Uli's balance is set to 9, one short of two apples at 5 CD.
        h.run("join Tia", "join Uli", "Tia give apple 3", "Tia /shop", "Tia click 1", "Tia click 81", "Tia close",
            "Tia say 5", "Uli money 9");
        String out = h.run("Uli /shop", "Uli click 7");
        // Tia's rank depends on balances left over from the other test, so her head's slot is
        // found by name.
        Pattern tia = Pattern.compile("(\\d+): minecraft:player_head x1 \"#\\d+ Tia ");
        Matcher m = tia.matcher(out);
        assertTrue(m.find(), out);
        out = h.run("Uli click " + m.group(1), "Uli click 0", "Uli say 2", "Uli inv");
        assertTrue(out.contains("[Uli] Not enough CD! Need 10, you have 9."), out);
        assertTrue(out.contains("[Uli]   balance: 9 CD") && !out.contains("inv 0"), out);
        // The failed buy leaves the stock at 3.
        assertTrue(Harness.read("config/bravotro/shops/tia.json").contains("\"qty\":3"));

        // Tia takes the apples back while Uli types an amount: the stone now first is not sold.
        h.run("Tia give stone 1", "Tia /shop", "Tia click 1", "Tia click 81", "Tia close", "Tia say 9", "Uli money 100");
        // money sets the balance rather than adding to it, since Uli later holds exactly 100.
        // Tia's entries are now apples at 0 and stone at 1.
        m = tia.matcher(h.run("Uli /shop", "Uli click 7"));
        assertTrue(m.find());
        // Uli picks the apples. Tia then takes back entry 0, so the stone moves to index 0 before
        // Uli answers.
        h.run("Uli click " + m.group(1), "Uli click 0", "Tia /shop", "Tia click 1", "Tia click 0");
        out = h.run("Uli say 1", "Uli inv");
        // Refused, so the buy is tied to the entry picked and not to its index, and nothing is
        // charged.
        assertTrue(out.contains("[Uli] Item no longer available."), out);
        assertTrue(out.contains("[Uli]   balance: 100 CD") && !out.contains("inv 0"), out);
    }
}
