// Stand-in for CobbleDollars' player balance functions (not served here). Balances live in
// <world>/cobbledollarsplayerdata/<uuid>.json as {"name": ..., "cobbleDollars": "<decimal>"}, the
// same files the mod reads for offline players, so online and offline balances agree.
package fr.harmex.cobbledollars.common.utils.extensions;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public final class PlayerExtensionKt {
    private PlayerExtensionKt() {}

    private static Path file(MinecraftServer server, UUID uuid) {
        return server.method_27050(class_5218.field_24188).resolve("cobbledollarsplayerdata").resolve(uuid + ".json");
    }

    private static JsonObject read(Path file) {
        try {
            if (Files.exists(file)) return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Unreadable balance file " + file, e);
        }
        return new JsonObject();
    }

    private static void write(Path file, String name, BigInteger amount) {
        JsonObject obj = new JsonObject();
        obj.addProperty("name", name);
        obj.addProperty("cobbleDollars", amount.toString());
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, obj.toString());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write balance file " + file, e);
        }
    }

    public static synchronized BigInteger getCobbleDollars(class_1657 player) {
        JsonObject obj = read(file(player.method_5682(), player.method_5667()));
        return obj.has("cobbleDollars") ? new BigInteger(obj.get("cobbleDollars").getAsString()) : BigInteger.ZERO;
    }

    public static synchronized void setCobbleDollars(class_1657 player, BigInteger amount) {
        write(file(player.method_5682(), player.method_5667()), player.method_7334().getName(), amount);
    }

    /** Adds to the balance of a player who may be offline; false when it cannot be saved. */
    public static synchronized boolean addOfflineCobbleDollars(UUID uuid, MinecraftServer server, BigInteger amount) {
        try {
            Path file = file(server, uuid);
            JsonObject obj = read(file);
            BigInteger current = obj.has("cobbleDollars") ? new BigInteger(obj.get("cobbleDollars").getAsString()) : BigInteger.ZERO;
            String name = obj.has("name") ? obj.get("name").getAsString()
                    : server.method_3793().method_14512(uuid).map(p -> p.getName()).orElse(uuid.toString());
            write(file, name, current.add(amount));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
