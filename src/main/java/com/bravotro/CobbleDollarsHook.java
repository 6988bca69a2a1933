/*
 * Wraps the CobbleDollars player extension functions so the rest of the mod can read, withdraw and
 * deposit balances as BigInteger while passing plain long amounts. Online players are read and
 * changed directly through the extension. For offline players, the balance is read from a per-UUID
 * JSON file in a cobbledollarsplayerdata folder under a server save path, and deposits go through
 * the extension's offline helper.
 */
package com.bravotro;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.harmex.cobbledollars.common.utils.extensions.PlayerExtensionKt;

import java.io.File;
import java.io.FileReader;
import java.math.BigInteger;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public class CobbleDollarsHook {

    public static BigInteger getBalance(class_3222 player) {
        return PlayerExtensionKt.getCobbleDollars(player);
    }

    public static BigInteger getOfflineBalance(UUID uuid, MinecraftServer server) {
        try {
            File file = server.method_27050(class_5218.field_24188)
                    .resolve("cobbledollarsplayerdata")
                    .resolve(uuid.toString() + ".json").toFile();
            // A player with no file yet counts as having zero.
            if (!file.exists()) return BigInteger.ZERO;
            try (FileReader reader = new FileReader(file)) {
                JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
                // Three key spellings are tried in order. cobbledollars is read as a long; the
                // other two are parsed from strings, so they can exceed long range. A file with
                // none of them falls through to zero.
                if (obj.has("cobbledollars")) return BigInteger.valueOf(obj.get("cobbledollars").getAsLong());
                if (obj.has("cobbleDollars")) return new BigInteger(obj.get("cobbleDollars").getAsString());
                if (obj.has("balance")) return new BigInteger(obj.get("balance").getAsString());
            }
        } catch (Exception e) {
            // Any read or parse failure, including a value that isn't a number, is logged and also
            // yields zero.
            PokeShopMod.LOGGER.error("Failed to get offline balance for {}", uuid, e);
        }
        return BigInteger.ZERO;
    }

    public static boolean withdraw(class_3222 player, long amount) {
        BigInteger current = PlayerExtensionKt.getCobbleDollars(player);
        BigInteger cost = BigInteger.valueOf(amount);
        // When the balance is below the cost, it is left unchanged and false is returned. For
        // example, 50 against a cost of 80 fails, and 80 against 80 succeeds and leaves 0.
        if (current.compareTo(cost) < 0) return false;
        PlayerExtensionKt.setCobbleDollars(player, current.subtract(cost));
        return true;
    }

    public static boolean deposit(class_3222 player, long amount) {
        BigInteger current = PlayerExtensionKt.getCobbleDollars(player);
        PlayerExtensionKt.setCobbleDollars(player, current.add(BigInteger.valueOf(amount)));
        return true;
    }

    /** Deposit CD to an offline player by UUID */
    public static boolean depositOffline(UUID uuid, MinecraftServer server, long amount) {
        return PlayerExtensionKt.addOfflineCobbleDollars(uuid, server, BigInteger.valueOf(amount));
    }
}
