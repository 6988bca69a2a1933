/*
 * Tests the coin-flip gambles through one shared Harness, in which 18 players join with 1000 CD
 * each. Each test uses players of its own, so it can compare balances with 1000. The helpers read
 * slot numbers and balances from printed output and click through the /shop menus. tick commands
 * drive the timing: the tests expect a 10-seconds-left warning after 200 ticks and an auto decline
 * at 400.
 */
package com.bravotro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 17: the CD coin flip from the Gamble menu; then the gamble resolution rules. */
class CoinFlipTest {
    static Harness h;

    @BeforeAll
    static void start() throws Exception {
        h = Harness.start();
        for (String p : "Alice Bob Carol Dave Eve Frank Gina Hank Ivy Jon Kim Lou Mo Ned Ola Pam Quin Ray".split(" "))
            h.run("join " + p, p + " money 1000");
    }

    /** The slot of NAME's head on a printed player select screen. */
    static String head(String out, String name) {
        // The name goes into the pattern as is; group 1 is the slot number in front of that head
        // item.
        Matcher m = Pattern.compile("(\\d+): minecraft:player_head x1 \"" + name + " \\|").matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    static long balance(String p) {
        // Reads the first balance line of p's inv output; assertTrue fails the test when none is
        // printed.
        Matcher m = Pattern.compile("balance: (\\d+) CD").matcher(h.run(p + " inv"));
        assertTrue(m.find());
        return Long.parseLong(m.group(1));
    }

    /** Gamble → Multiplayer Coin Flip: challenger bets amount CD against the targets. */
    static String multi(String challenger, long amount, String... targets) {
        // Slot 15 on the shop and then slot 15 on the Gamble menu reach the Select Players screen,
        // whose printout the head slots are read from.
        String out = h.run(challenger + " /shop", challenger + " click 15", challenger + " click 15");
        for (String t : targets) h.run(challenger + " click " + head(out, t));
        // 49 confirms the selection, 11 picks the CD bet type, and the chat message sets the
        // stake.
        return h.run(challenger + " click 49", challenger + " click 11", challenger + " say " + amount);
    }

    /** Opens Gamble → Coin Flip and picks the target (1v1), landing on the bet type screen. */
    static String oneVsOne(String challenger, String target) {
        String out = h.run(challenger + " /shop", challenger + " click 15", challenger + " click 11");
        // Clicking the target's head lands on Choose Bet Type, as nobodyAcceptingCancelsTheBet
        // checks.
        return h.run(challenger + " click " + head(out, target));
    }

    @Test
    void cdCoinFlipPaysTheWinnerTheLosersStakes() {
        String out = h.run("Alice /shop", "Alice click 15", "Alice click 15");
        assertTrue(out.contains("[Alice] screen: Select Players (click to toggle)"), out);
        for (String t : new String[] {"Bob", "Carol", "Dave"}) h.run("Alice click " + head(out, t));
        out = h.run("Alice screen");
        assertTrue(out.contains("\"✔ Dave | Selected!\"") && out.contains("Confirm (3 selected)"), out);
        out = h.run("Alice click 49", "Alice click 11", "Alice say 100");
        assertTrue(out.contains("[Alice] Challenge sent!"), out);
        assertTrue(out.contains("[Dave] Alice challenged you to a CD Bet!"), out);

        // Bob accepts, Carol declines and Dave stays silent; after 200 ticks Dave gets the
        // 10-second warning.
        out = h.run("Bob /gambleaccept", "Carol /gamedecline", "tick 200");
        assertTrue(out.contains("[Alice] Bob accepted the bet!"), out);
        assertTrue(out.contains("[Alice] Carol declined the bet."), out);
        assertTrue(out.contains("[Dave] ⚠ 10 seconds left to respond to Alice's bet of 100 CD!"), out);
        out = h.run("tick 180");
        // At 380 ticks the bet is still open.
        assertFalse(out.contains("auto declined") || out.contains("coin flip"), out);
        out = h.run("tick 20");
        // At 400 ticks Dave is declined automatically, and the flip between Alice and Bob is
        // settled.
        assertTrue(out.contains("[Dave] You didn't respond in time — auto declined."), out);
        assertTrue(out.contains("won 200 CD in a coin flip!"), out);
        assertTrue(out.contains("You WON +100 CD (total pot: 200 CD)!"), out);
        // The winner is random, so only the outcome is checked: the two balances still add up to
        // 2000, and Alice moved by exactly the 100 CD stake.
        long alice = balance("Alice"), bob = balance("Bob");
        assertEquals(2000, alice + bob);
        assertEquals(100, Math.abs(alice - 1000));
        // Carol, who declined, and Dave, who timed out, keep their 1000 CD.
        assertEquals(1000, balance("Carol"));
        assertEquals(1000, balance("Dave"));
    }

    @Test
    void nobodyAcceptingCancelsTheBet() {
        String out = oneVsOne("Eve", "Frank");
        assertTrue(out.contains("[Eve] screen: Choose Bet Type"), out);
        out = h.run("Eve click 11", "Eve say 50", "Frank /gamedecline");
        assertTrue(out.contains("[Frank] Eve challenged you to a CD Bet!"), out);
        // Frank declines, so no target has accepted; Eve's bet is cancelled and no CD moves.
        assertTrue(out.contains("[Eve] Not enough players accepted. Bet cancelled."), out);
        assertEquals(1000, balance("Eve"));
        assertEquals(1000, balance("Frank"));
    }

    @Test
    void gambleResolutionRules() {
        // A target who accepted but can no longer afford the stake at resolve time cancels the bet.
        multi("Gina", 100, "Hank", "Ivy");
        // Hank accepts while holding 1000 CD, then drops to 50, below the 100 CD stake; Ivy's
        // accept brings the resolve, where that shortfall cancels the bet for everyone.
        String out = h.run("Hank /gambleaccept", "Hank money 50", "Ivy /gambleaccept");
        assertTrue(out.contains("[Gina] Hank no longer has enough CD! Bet cancelled."), out);
        assertTrue(out.contains("[Ivy] Hank no longer has enough CD! Bet cancelled."), out);
        assertFalse(out.contains("coin flip"), out);
        assertEquals(1000, balance("Gina"));
        // Hank keeps the 50 CD he was set to, and nobody is charged.
        assertEquals(50, balance("Hank"));
        assertEquals(1000, balance("Ivy"));

        // Once resolved, or once answered, a second accept or decline finds nothing.
        out = h.run("Hank /gambleaccept", "Ivy /gamedecline");
        assertTrue(out.contains("[Hank] No pending Pokémon gamble challenge."), out);
        assertTrue(out.contains("[Ivy] No pending Pokémon gamble challenge."), out);
        out = oneVsOne("Jon", "Kim");
        // Slot 15 on Choose Bet Type makes this a Pokémon bet; Kim's first accept succeeds, while
        // the second accept and the decline find nothing.
        out = h.run("Jon click 15", "Kim /gambleaccept", "Kim /gambleaccept", "Kim /gamedecline");
        assertTrue(out.contains("[Kim] You accepted the Pokémon bet!"), out);
        assertTrue(out.contains("[Kim] No pending Pokémon gamble challenge.\n[Kim] No pending Pokémon gamble challenge."), out);

        // A target who logs off after accepting leaves the draw.
        multi("Lou", 100, "Mo", "Ned");
        // Mo's accept stops counting once Mo leaves, and Ned declines, so Lou's bet has no one
        // left.
        out = h.run("Mo /gambleaccept", "leave Mo", "Ned /gamedecline");
        assertTrue(out.contains("[Lou] Not enough players accepted. Bet cancelled."), out);
        assertFalse(out.contains("coin flip"), out);
        assertEquals(1000, balance("Lou"));

        // An older bet that times out leaves a player's newer one answerable.
        multi("Ola", 50, "Pam", "Quin");
        // Ola's bet with Pam and Quin is now 200 ticks old.
        h.run("tick 200");
        oneVsOne("Ray", "Pam");
        // The second 200 ticks bring Ola's bet to 400 and end it, while Ray's bet, begun after the
        // first 200, is still open.
        h.run("Ray click 11", "Ray say 30", "Quin /gamedecline", "tick 200");
        out = h.run("Pam /gambleaccept");
        // Pam's accept therefore goes to Ray's 30 CD bet, and the pot is 30 + 30 = 60 CD.
        assertTrue(out.contains("[Pam] You accepted the 30 CD bet!") && out.contains("won 60 CD in a coin flip!"), out);

        // /gamblecancel ends the bet; with no session it says so.
        out = h.run("Jon /gamblecancel", "Jon /gamblecancel");
        assertTrue(out.contains("[Kim] Jon cancelled the Pokémon bet!"), out);
        assertTrue(out.contains("[Jon] No active gamble session."), out);
    }
}
