/*
 * Checks CobbleDollarsHook withdrawal limits and its offline balance reads, and checks that a
 * malformed servershop.json and a broken player shop file are logged and treated as empty.
 * System.err is swapped for an in-memory log while the server starts and Kim opens the Market,
 * then restored, so the log holds only what was printed in that window.
 */
package com.bravotro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.UUID;

import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CobbleDollarsHook balances and offline reads; shop files that are broken on load. */
class ShopRulesTest {
    static Harness h;
    /**
     * Holds everything written to stderr during start(); the third test reads it.
     */
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @BeforeAll
    static void start() throws Exception {
        PrintStream err = System.err;
        // Autoflush puts each message in the log at once.
        System.setErr(new PrintStream(log, true));
        h = Harness.start(() -> {
            Harness.write("config/bravotro/servershop.json", "[{\"item\": \"minecraft:apple\", \"price\"");
            // Kim's own player shop file is broken as well.
            Harness.write("config/bravotro/shops/kim.json", "[{\"item\": oops");
        });
        // Kim opens the Market before stderr is restored, so any error this triggers is captured
        // too.
        h.run("join Kim", "Kim /shop", "Kim click 3");
        System.setErr(err);
    }

    @Test
    void withdrawAllowsExactlyTheBalance() {
        h.run("join Lee", "Lee money 100");
        class_3222 lee = h.host.player("Lee");
        // 101 against a balance of 100 is refused and leaves the balance intact, while exactly 100
        // succeeds and leaves 0.
        assertFalse(CobbleDollarsHook.withdraw(lee, 101));
        assertEquals(BigInteger.valueOf(100), CobbleDollarsHook.getBalance(lee));
        assertTrue(CobbleDollarsHook.withdraw(lee, 100));
        assertTrue(h.run("Lee inv").contains("[Lee]   balance: 0 CD"));
    }

    @Test
    void offlineBalanceReadsEachKeyAndGivesZeroOtherwise() throws Exception {
        // Each row pairs file content with the expected balance: the keys cobbledollars,
        // cobbleDollars and balance are read, whether the value is a number or a string, and a
        // 30-digit value beyond long range must survive. No key, a cut-short file or no file gives
        // 0.
        String[][] files = {
            {"{\"cobbledollars\": 42}", "42"},
            {"{\"name\": \"A\", \"cobbleDollars\": \"123456789012345678901234567890\"}", "123456789012345678901234567890"},
            {"{\"balance\": \"7\"}", "7"},
            {"{\"name\": \"B\"}", "0"},
            {"{\"cobbleDollars\": ", "0"},
            {null, "0"}};
        for (String[] f : files) {
            // A fresh UUID per row keeps the files written by earlier rows out of the lookup.
            UUID id = UUID.randomUUID();
            // The null row writes no file, so the lookup finds nothing.
            if (f[0] != null) Harness.write("world/cobbledollarsplayerdata/" + id + ".json", f[0]);
            assertEquals(new BigInteger(f[1]), CobbleDollarsHook.getOfflineBalance(id, h.host.server()), f[0]);
        }
    }

    @Test
    void brokenShopFilesLogAndLeaveTheShopsEmpty() {
        String logged = log.toString();
        assertTrue(logged.contains("Failed to load server shop"), logged);
        assertTrue(logged.contains("Failed to load shop for kim"), logged);
        assertTrue(h.out().contains("[Kim] screen: Market — Page 1"), h.out());
        String out = h.run("Kim /shop", "Kim click 5");
        // endsWith requires the empty message to be the last output, with no screen after it.
        assertTrue(out.endsWith("[Kim] The server shop is empty.\n"), out);
        out = h.run("Kim /shop", "Kim click 1");
        // The player shop still opens, just with nothing loaded from the broken file.
        assertTrue(out.endsWith("[Kim] screen: Your Shop — click items to take back, click yours to add\n"), out);
    }
}
