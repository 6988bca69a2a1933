package com.bravotro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Console steps shared by the Pokémon trading tests. */
final class PokeSteps {
    static final String LISTINGS = "config/bravotro/pokemon_listings.json";

    /** /shop, Pokémon Trading (slot 11), then the given button; returns what was printed. */
    static String trading(Harness h, String p, int button) {
        return h.run(p + " /shop", p + " click 11", p + " click " + button);
    }

    /** Adds SPECIES Lv.10 to party slot 0, prints the party, lists it at price through Edit Listings or List for Bid. */
    static String list(Harness h, String p, String species, boolean bid, long price) {
        String out = h.run(p + " pokemon " + species + " 10", p + " inv") + trading(h, p, bid ? 7 : 5);
        out += h.run(p + " click 36", p + " say " + price);
        assertTrue(out.contains("[" + p + "] " + species.substring(0, 1).toUpperCase() + species.substring(1)
                + " is now listed for "), out);
        return out;
    }

    /** The last slot of p's printed screen whose name contains text. */
    static int slot(String out, String p, String text) {
        Matcher m = Pattern.compile("\\[" + p + "\\]   (\\d+): [^\\n]*" + Pattern.quote(text)).matcher(out);
        int found = -1;
        while (m.find()) found = Integer.parseInt(m.group(1));
        assertTrue(found >= 0, text + " not on screen:\n" + out);
        return found;
    }

    /** p's party slot i as printed by inv ("Species Lv.L [shiny] GENDER nature"), or null. */
    static String party(String out, String p, int i) {
        Matcher m = Pattern.compile("\\[" + p + "\\]   party " + i + ": ([^\\n]*)").matcher(out);
        return m.find() ? m.group(1) : null;
    }

    /** Waits up to 5 s for done. */
    static void poll(BooleanSupplier done, String what) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(done.getAsBoolean(), what);
    }

    static String read(String path) {
        try { return Harness.read(path); } catch (Exception e) { return ""; }
    }
}
