/*
 * Loads, saves and runs gacha pools kept in memory and in config/bravotro/gacha.json. load() fills
 * the shared static POOLS list from that file, and every change made through addPool, removePool
 * or a player-pool pull writes the whole list back with save(). A pull checks the pool and the
 * player's CD balance, takes the cost and pays a player owner (online or offline) before drawing a
 * reward. It then hands the reward to the player by type. Player pools lose each reward once it is
 * won, so they drop out of getPlayerPools when hasStock() turns false.
 */
package com.bravotro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class GachaManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The single in-memory copy of all pools. All the lookups below filter it, and save() writes
     * it out in list order.
     */
    private static final List<GachaPool> POOLS = new ArrayList<>();

    private static File getFile() {
        return Path.of("config", "bravotro", "gacha.json").toFile();
    }

    /**
     * A missing file or a file holding JSON null leaves POOLS as it was. Otherwise POOLS is
     * cleared and rebuilt. A pool that throws while parsing is logged and skipped, so one bad
     * entry drops its whole pool but not the others.
     */
    public static void load() {
        try {
            File file = getFile();
            if (!file.exists()) return;
            try (FileReader reader = new FileReader(file)) {
                JsonArray arr = GSON.fromJson(reader, JsonArray.class);
                if (arr == null) return;
                POOLS.clear();
                for (JsonElement el : arr) {
                    try {
                        GachaPool pool = parsePool(el.getAsJsonObject());
                        if (pool != null) POOLS.add(pool);
                    } catch (Exception e) {
                        PokeShopMod.LOGGER.error("Failed to parse gacha pool", e);
                    }
                }
            }
        } catch (Exception e) {
            PokeShopMod.LOGGER.error("Failed to load gacha pools", e);
        }
    }

    /**
     * The file is rewritten in full from POOLS on every call. Errors are only logged, so the
     * memory and the file can disagree after a failed write.
     */
    public static void save() {
        try {
            File dir = getFile().getParentFile();
            if (!dir.exists()) dir.mkdirs();
            JsonArray arr = new JsonArray();
            for (GachaPool pool : POOLS) {
                arr.add(serializePool(pool));
            }
            try (FileWriter writer = new FileWriter(getFile())) {
                GSON.toJson(arr, writer);
            }
        } catch (Exception e) {
            PokeShopMod.LOGGER.error("Failed to save gacha pools", e);
        }
    }

    /**
     * Writes the common entry fields, then only the fields that belong to the entry's type, so an
     * ITEM entry carries no pokemon or cdAmount keys. itemNbt is left out when null, which
     * parsePool reads as the plain item form.
     */
    private static JsonObject serializePool(GachaPool pool) {
        JsonObject obj = new JsonObject();
        obj.addProperty("poolId", pool.poolId.toString());
        obj.addProperty("name", pool.name);
        obj.addProperty("cost", pool.cost);
        obj.addProperty("ownerUUID", pool.ownerUUID.toString());
        obj.addProperty("ownerName", pool.ownerName);
        obj.addProperty("isServer", pool.isServer);
        JsonArray entries = new JsonArray();
        for (GachaEntry entry : pool.entries) {
            JsonObject entryObj = new JsonObject();
            entryObj.addProperty("type", entry.type.name());
            entryObj.addProperty("chance", entry.chance);
            entryObj.addProperty("inStock", entry.inStock);
            switch (entry.type) {
                case ITEM -> {
                    entryObj.addProperty("itemId", entry.itemId);
                    entryObj.addProperty("itemAmount", entry.itemAmount);
                    if (entry.itemNbt != null) entryObj.addProperty("itemNbt", entry.itemNbt);
                }
                case POKEMON -> {
                    entryObj.addProperty("pokemonData", entry.pokemonData);
                    entryObj.addProperty("pokemonName", entry.pokemonName);
                    entryObj.addProperty("pokemonNickname", entry.pokemonNickname);
                    entryObj.addProperty("pokemonLevel", entry.pokemonLevel);
                    entryObj.addProperty("pokemonShiny", entry.pokemonShiny);
                    entryObj.addProperty("pokemonGender", entry.pokemonGender);
                    entryObj.addProperty("pokemonNature", entry.pokemonNature);
                    entryObj.addProperty("pokemonMoves", entry.pokemonMoves);
                    entryObj.addProperty("pokemonIvs", entry.pokemonIvs);
                    entryObj.addProperty("pokemonEvs", entry.pokemonEvs);
                }
                case CD -> entryObj.addProperty("cdAmount", entry.cdAmount);
            }
            entries.add(entryObj);
        }
        obj.add("entries", entries);
        return obj;
    }

    /**
     * Inverse of serializePool. Required keys are read directly, so a missing one throws and
     * load() skips the pool. poolId is set after construction so the stored id replaces whatever
     * the constructor gave.
     */
    private static GachaPool parsePool(JsonObject obj) {
        UUID poolId = UUID.fromString(obj.get("poolId").getAsString());
        String name = obj.get("name").getAsString();
        long cost = obj.get("cost").getAsLong();
        UUID ownerUUID = UUID.fromString(obj.get("ownerUUID").getAsString());
        String ownerName = obj.get("ownerName").getAsString();
        boolean isServer = obj.get("isServer").getAsBoolean();
        GachaPool pool = new GachaPool(name, cost, ownerUUID, ownerName, isServer);
        pool.poolId = poolId;
        JsonArray entries = obj.getAsJsonArray("entries");
        for (JsonElement el : entries) {
            JsonObject entryObj = el.getAsJsonObject();
            GachaEntry.RewardType type = GachaEntry.RewardType.valueOf(entryObj.get("type").getAsString());
            double chance = entryObj.get("chance").getAsDouble();
            // An entry saved without inStock comes back as not in stock.
            boolean inStock = entryObj.has("inStock") && entryObj.get("inStock").getAsBoolean();
            GachaEntry entry = switch (type) {
                case ITEM -> {
                    String itemNbt = entryObj.has("itemNbt") ? entryObj.get("itemNbt").getAsString() : null;
                    yield itemNbt != null
                        ? new GachaEntry(entryObj.get("itemId").getAsString(), entryObj.get("itemAmount").getAsInt(), itemNbt, chance)
                        : new GachaEntry(entryObj.get("itemId").getAsString(), entryObj.get("itemAmount").getAsInt(), chance);
                }
                case POKEMON -> new GachaEntry(
                    entryObj.get("pokemonData").getAsString(),
                    entryObj.get("pokemonName").getAsString(),
                    entryObj.has("pokemonNickname") ? entryObj.get("pokemonNickname").getAsString() : "",
                    entryObj.get("pokemonLevel").getAsInt(),
                    entryObj.get("pokemonShiny").getAsBoolean(),
                    entryObj.get("pokemonGender").getAsString(),
                    entryObj.get("pokemonNature").getAsString(),
                    entryObj.get("pokemonMoves").getAsString(),
                    entryObj.get("pokemonIvs").getAsString(),
                    entryObj.get("pokemonEvs").getAsString(),
                    chance);
                case CD -> new GachaEntry(entryObj.get("cdAmount").getAsLong(), chance);
            };
            entry.inStock = inStock;
            pool.entries.add(entry);
        }
        return pool;
    }

    /**
     * Player pools are listed only while they have stock and at least one entry.
     */
    public static List<GachaPool> getPlayerPools() {
        return POOLS.stream()
            .filter(p -> !p.isServer && p.hasStock() && !p.entries.isEmpty())
            .collect(Collectors.toList());
    }

    /**
     * Server pools need entries but skip the stock check, since pull never marks their rewards as
     * given out.
     */
    public static List<GachaPool> getServerPools() {
        return POOLS.stream().filter(p -> p.isServer && !p.entries.isEmpty()).collect(Collectors.toList());
    }

    /**
     * Matches by owner alone, so the result can include empty, out-of-stock and server pools.
     */
    public static List<GachaPool> getOwnerPools(UUID ownerUUID) {
        return POOLS.stream().filter(p -> p.ownerUUID.equals(ownerUUID)).collect(Collectors.toList());
    }

    public static GachaPool getPool(UUID poolId) {
        // Returns the first pool with that id, or null when none matches.
        return POOLS.stream().filter(p -> p.poolId.equals(poolId)).findFirst().orElse(null);
    }

    public static void addPool(GachaPool pool) {
        POOLS.add(pool);
        save();
    }

    public static void removePool(UUID poolId) {
        // Removes every pool with the id, then writes the file even if nothing matched.
        POOLS.removeIf(p -> p.poolId.equals(poolId));
        save();
    }

    /**
     * Checks run in this order: pool exists, player pool has stock, balance covers cost. Only then
     * is money moved, so a failed check charges nothing. The cost is taken and the owner paid
     * before the draw. A draw that yields null still counts as a successful, paid pull.
     */
    public static PullResult pull(class_3222 player, UUID poolId, MinecraftServer server) {
        GachaPool pool = getPool(poolId);
        if (pool == null) return new PullResult(false, "Pool not found.", null);
        // A player pool whose every reward has been given out is closed, as in getPlayerPools.
        if (!pool.isServer && !pool.hasStock()) return new PullResult(false, "This gacha is out of stock.", null);
        BigInteger balance = CobbleDollarsHook.getBalance(player);
        // Compared as BigInteger so a balance larger than a long still works. For example, a
        // balance of 40 against a cost of 50 gives a negative result and the pull is refused.
        if (balance.compareTo(BigInteger.valueOf(pool.cost)) < 0)
            return new PullResult(false, "Not enough CD! Need " + pool.cost + " CD, you have " + balance + " CD.", null);
        CobbleDollarsHook.withdraw(player, pool.cost);
        if (!pool.isServer) {
            // An owner found online is paid directly and sent a chat message. Otherwise the cost
            // goes through depositOffline and a notification is stored under ownerName.
            class_3222 seller = server.method_3760().method_14602(pool.ownerUUID);
            if (seller != null) {
                CobbleDollarsHook.deposit(seller, pool.cost);
                seller.method_7353(Texts.success("§e" + player.method_7334().getName() + " §apulled from your gacha §6" + pool.name + "§a! You earned §b" + pool.cost + " CD§a!"), false);
            } else {
                CobbleDollarsHook.depositOffline(pool.ownerUUID, server, pool.cost);
                NotificationManager.addNotification(pool.ownerName, player.method_7334().getName() + " pulled from your gacha " + pool.name + "! You earned " + pool.cost + " CD!");
            }
        }
        GachaEntry reward = pool.pull();
        if (reward == null) {
            return new PullResult(true, "§7You got §8Nothing§7 from §6" + pool.name + "§7!", null);
        }
        // The reward is given first, then a player pool marks the entry as taken and saves. Server
        // pools keep the entry in stock and are not saved here.
        String resultMsg = giveReward(player, reward, pool, server);
        if (!pool.isServer) {
            reward.inStock = false;
            save();
        }
        return new PullResult(true, resultMsg, reward);
    }

    /**
     * Gives the reward to the player by type and returns the chat message to show.
     */
    private static String giveReward(class_3222 player, GachaEntry reward, GachaPool pool, MinecraftServer server) {
        return switch (reward.type) {
            case ITEM -> {
                // The stored stack is used when it parses to a non-empty stack. An empty stack or
                // a thrown exception falls through to the plain item id path below.
                if (reward.hasItemNbt()) {
                    try {
                        class_1799 template = ShopManager.deserializeStack(reward.itemNbt, server.method_30611());
                        if (!template.method_7960()) {
                            int remaining = reward.itemAmount;
                            // Splits the amount into stacks no larger than the template's max
                            // size. For example, 130 with a max of 64 gives stacks of 64, 64 and
                            // 2. A stack the inventory call does not accept is passed to
                            // method_7328.
                            while (remaining > 0) {
                                int give = Math.min(remaining, template.method_7914());
                                class_1799 stack = template.method_46651(give);
                                if (!player.method_31548().method_7394(stack)) player.method_7328(stack, false);
                                remaining -= give;
                            }
                            yield "§aYou got §e" + reward.itemAmount + "x §f" + template.method_7964().getString() + " §afrom §6" + pool.name + "§a!";
                        }
                    } catch (Exception e) {
                        PokeShopMod.LOGGER.error("Failed to give NBT gacha item", e);
                    }
                }
                // The item is looked up by its id string in the registry. Stack sizes then come
                // from that item's max count, using the same split as the stored-stack path.
                class_1792 item = class_7923.field_41178.method_10223(class_2960.method_12829(reward.itemId));
                int remaining = reward.itemAmount;
                while (remaining > 0) {
                    int give = Math.min(remaining, item.method_7882());
                    class_1799 stack = new class_1799(item, give);
                    if (!player.method_31548().method_7394(stack)) player.method_7328(stack, false);
                    remaining -= give;
                }
                // Every "minecraft:" is removed for display. Other namespaces are shown in full.
                yield "§aYou got §e" + reward.itemAmount + "x §f" + reward.itemId.replace("minecraft:", "") + " §afrom §6" + pool.name + "§a!";
            }
            case POKEMON -> {
                // The stored pokemonData string is passed unchanged to givePokemon. The message
                // uses the saved name and shiny flag, not the data itself.
                PokemonListingManager.givePokemon(player, reward.pokemonData, server);
                yield "§aYou got §e" + reward.pokemonName + (reward.pokemonShiny ? " §6✨" : "") + " §afrom §6" + pool.name + "§a!";
            }
            case CD -> {
                // A CD reward is paid straight into the winner's balance.
                CobbleDollarsHook.deposit(player, reward.cdAmount);
                yield "§aYou got §b" + reward.cdAmount + " CD §afrom §6" + pool.name + "§a!";
            }
        };
    }

    /**
     * success is true for any completed pull, including one that gave nothing. reward is null
     * whenever no entry was given, whether the pull failed or the draw came up empty.
     */
    public static class PullResult {
        public boolean success;
        public String message;
        public GachaEntry reward;

        public PullResult(boolean success, String message, GachaEntry reward) {
            this.success = success;
            this.message = message;
            this.reward = reward;
        }
    }
}
