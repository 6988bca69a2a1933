/*
 * Checks Pokémon bets made through the coin-flip gamble, on one server shared by all tests. Before
 * start-up a recovery file is seeded with a Mew staked by an offline player, then four players
 * join with party Pokémon. challenge drives the menus up to both players' selection screens.
 * Stakes are clicked from the party, the recovery file is checked after each change, and ready
 * clicks plus tick lines run the countdown. inv shows where each Pokémon ended up.
 */
package com.bravotro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_3312;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 18: the Pokémon bet, its cancel paths and the recovery of bets left by a crash. */
class PokemonBetTest {
    static Harness h;
    /**
     * Recovery file layout: a sessions array, each entry with a sessionId and pokemonData mapping
     * a player UUID to that player's staked Pokémon as JSON strings.
     */
    static final String PENDING = "config/bravotro/gamble_pending.json";
    /** A Mew as the stand-in's Pokemon.saveToNBT writes it. */
    static final String MEW = "{\"species\":\"Mew\",\"level\":7,\"shiny\":0,\"gender\":\"MALE\","
            + "\"nature\":\"cobblemon:hardy\",\"moves\":[\"Tackle\"],\"ivs\":{},\"evs\":{}}";

    @BeforeAll
    static void start() throws Exception {
        h = Harness.start(() -> {
            // The same name-based UUID the host gives Olga when she joins.
            UUID olga = UUID.nameUUIDFromBytes("OfflinePlayer:Olga".getBytes(StandardCharsets.UTF_8));
            new class_3312(Path.of("usercache.json")).add(new GameProfile(olga, "Olga"));   // Olga played in an earlier run
            // Builds one leftover session holding Olga's Mew, as a bet cut off before it resolved
            // would leave it.
            JsonArray stakes = new JsonArray();
            stakes.add(MEW);
            JsonObject data = new JsonObject();
            data.add(olga.toString(), stakes);
            JsonObject session = new JsonObject();
            session.addProperty("sessionId", UUID.randomUUID().toString());
            session.add("pokemonData", data);
            JsonArray sessions = new JsonArray();
            sessions.add(session);
            JsonObject root = new JsonObject();
            root.add("sessions", sessions);
            Harness.write(PENDING, root.toString());
        });
        // Each player gets one party Pokémon, and Pat gets a second, for the stakes clicked below.
        for (String p : "Pat Quinn Rex Sam".split(" ")) h.run("join " + p);
        h.run("Pat pokemon pikachu 5", "Pat pokemon bulbasaur 6", "Quinn pokemon eevee 7",
                "Rex pokemon charmander 8", "Sam pokemon squirtle 9");
    }

    /** Gamble → Coin Flip → the target → Pokémon bet; the target accepts. */
    static String challenge(String challenger, String target) {
        // Slot 15 of /shop opens Gamble and 11 opens Coin Flip, which lists players as heads
        // labelled "name |".
        String out = h.run(challenger + " /shop", challenger + " click 15", challenger + " click 11");
        Matcher m = Pattern.compile("(\\d+): minecraft:player_head x1 \"" + target + " \\|").matcher(out);
        assertTrue(m.find(), out);
        // After the head, 15 picks the Pokémon bet, and the target accepts by command.
        return h.run(challenger + " click " + m.group(1), challenger + " click 15", target + " /gambleaccept");
    }

    @Test
    void winnerGetsEveryStakedPokemon() throws Exception {
        String out = challenge("Pat", "Quinn");
        assertTrue(out.contains("[Quinn] Pat challenged you to a Pokémon Bet!"), out);
        assertTrue(out.contains("[Pat] screen: 🎯 Pokémon Bet — Select your Pokémon"), out);
        assertTrue(out.contains("[Quinn] screen: 🎯 Pokémon Bet — Select your Pokémon"), out);
        // Pat stakes Pikachu and Bulbasaur, then takes Bulbasaur back; Quinn stakes Eevee.
        out = h.run("Pat click 0", "Pat click 1", "Pat click 10", "Quinn click 0", "Quinn screen");
        assertTrue(out.contains("\"Pat's bet: | Pikachu Lv.5"), out);
        assertFalse(out.contains("Bulbasaur"), out);
        // Stakes reach the recovery file as soon as they are clicked and leave it when taken back.
        String saved = PokeSteps.read(PENDING);
        assertTrue(saved.contains("Pikachu") && saved.contains("Eevee") && !saved.contains("Bulbasaur"), saved);

        // 49 is the ready button, and both players press it before the countdown starts.
        out = h.run("Pat click 49", "Quinn click 49");
        assertTrue(out.contains("[Quinn] Pat is ready!"), out);
        assertTrue(out.contains("[Pat] All players ready! Coin flip in 5 seconds! [❌ Cancel]"), out);
        // At 20 ticks a second, 80 ticks leave 1 of the 5 seconds with no result yet. Twenty more
        // make 100 and the flip happens.
        out = h.run("tick 80");
        assertTrue(out.contains("[Pat] Coin flip in 1 seconds!"), out);
        assertFalse(out.contains("won a Pokémon bet"), out);
        out = h.run("tick 20");
        assertTrue(out.contains("[Gamble] "), out);
        assertTrue(out.contains(" won a Pokémon bet!"), out);
        // Bulbasaur was taken back, so Pat keeps it either way. The winner, found from who holds
        // Pikachu, has both staked Pokémon and the loser has neither.
        String pat = h.run("Pat inv"), quinn = h.run("Quinn inv");
        assertTrue(pat.contains("Bulbasaur Lv.6"), pat);
        boolean patWon = pat.contains("Pikachu");
        assertEquals(patWon, pat.contains("Eevee"), pat);
        assertNotEquals(patWon, quinn.contains("Pikachu"), quinn);
        assertNotEquals(patWon, quinn.contains("Eevee"), quinn);
        // A resolved bet leaves no Pokémon in the recovery file.
        assertFalse(PokeSteps.read(PENDING).contains("species"));
    }

    @Test
    void cancelOrClosingReturnsTheStakes() {
        challenge("Rex", "Sam");
        // Cancelling by command hands each stake back to party slot 0 and empties the recovery
        // file.
        String out = h.run("Rex click 0", "Sam click 0", "Rex /gamblecancel", "Rex inv", "Sam inv");
        assertTrue(out.contains("[Sam] Rex cancelled the Pokémon bet!"), out);
        assertTrue(out.contains("[Rex]   party 0: Charmander Lv.8"), out);
        assertTrue(out.contains("[Sam]   party 0: Squirtle Lv.9"), out);
        assertFalse(PokeSteps.read(PENDING).contains("species"));

        challenge("Rex", "Sam");
        // Closing the selection screen also hands the stakes back. It is announced to the other
        // player as a cancel by the one who closed it.
        out = h.run("Rex click 0", "Sam click 0", "Sam close", "Rex inv", "Sam inv");
        assertTrue(out.contains("[Rex] Sam cancelled the Pokémon bet!"), out);
        assertTrue(out.contains("[Rex]   party 0: Charmander Lv.8"), out);
        assertTrue(out.contains("[Sam]   party 0: Squirtle Lv.9"), out);
    }

    @Test
    void cancelAndResolveKeepOtherBetsInTheRecoveryFile() throws Exception {
        // Tia and Uma's bet stays open with Ditto staked throughout, while Val and Wes cancel one
        // bet and resolve another.
        h.run("join Tia", "join Uma", "join Val", "join Wes", "Tia pokemon ditto 20", "Val pokemon abra 21",
                "Wes pokemon zubat 22");
        challenge("Tia", "Uma");
        h.run("Tia click 0");
        challenge("Val", "Wes");
        h.run("Val click 0", "Wes click 0", "Val /gamblecancel");
        String saved = PokeSteps.read(PENDING);
        // Cancelling Val's bet removed only that session's stakes, so Ditto remains.
        assertTrue(saved.contains("Ditto") && !saved.contains("Abra") && !saved.contains("Zubat"), saved);
        challenge("Val", "Wes");
        // tick 100 runs the whole 5-second countdown.
        h.run("Val click 0", "Wes click 0", "Val click 49", "Wes click 49", "tick 100");
        saved = PokeSteps.read(PENDING);
        // Resolving also leaves Tia's session in place.
        assertTrue(saved.contains("Ditto") && !saved.contains("Abra") && !saved.contains("Zubat"), saved);
        h.run("Tia /gamblecancel");
        assertFalse(PokeSteps.read(PENDING).contains("species"));
    }

    @Test
    void betLeftByACrashIsReturnedOnStart() throws Exception {
        // Start-up has already taken the Mew out of the bet file.
        assertFalse(PokeSteps.read(PENDING).contains("Mew"));
        String out = h.run("join Olga", "Olga inv");
        // The Mew reaches Olga only once she joins, and the file that held it for her is left as
        // an empty object.
        assertTrue(out.contains("[Olga] 1 Pokémon have been returned to your party/PC"), out);
        assertTrue(out.contains("[Olga]   party 0: Mew Lv.7"), out);
        assertEquals("{}", Harness.read("config/bravotro/pending_pokemon.json"));
    }
}
