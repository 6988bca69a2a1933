/*
 * Keeps each owner's shop as a list of ShopEntry rows, cached in memory and mirrored to one JSON
 * file per owner under config/bravotro/shops. Owner names are lowercased before each lookup, so
 * differently cased names share one shop and one file. getShop reloads the file whenever its
 * modification time differs from the one recorded, so edits made on disk show up on the next call.
 * Each mutating method changes the cached list in place, then saveShop rewrites the whole file and
 * records its new time.
 */
package com.bravotro;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_2960;
import net.minecraft.class_7225;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShopManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("BravoTro");
    private static final Gson GSON = new Gson();

    /**
     * Cached lists keyed by lowercased owner; the lists are plain ArrayLists, so only the map
     * itself is concurrent.
     */
    private static final Map<String, List<ShopEntry>> SHOPS = new ConcurrentHashMap<>();
    /**
     * File modification time last read or written for each owner, with 0 standing for a missing
     * file.
     */
    private static final Map<String, Long> LAST_MODIFIED = new ConcurrentHashMap<>();

    public static Path getBaseDir() {
        return Path.of("config", "bravotro", "shops");
    }

    private static File getShopFile(String owner) {
        return getBaseDir().resolve(owner.toLowerCase(Locale.ROOT) + ".json").toFile();
    }

    public static List<ShopEntry> getShop(String owner) {
        owner = owner.toLowerCase(Locale.ROOT);
        File file = getShopFile(owner);

        // A missing file counts as time 0, so an owner with no file and a cached empty list is not
        // reloaded until the file appears.
        long lastMod = file.exists() ? file.lastModified() : 0;

        // Example: the map holds 1000 and the file now reports 2000, so the shop is read from disk
        // again before being returned.
        if (!SHOPS.containsKey(owner) || LAST_MODIFIED.getOrDefault(owner, 0L) != lastMod) {
            loadShop(owner);
            LAST_MODIFIED.put(owner, lastMod);
        }

        // If loadShop stored nothing, this inserts and returns an empty list that later mutations
        // fill and save.
        return SHOPS.computeIfAbsent(owner, k -> new ArrayList<>());
    }

    public static void loadShop(String owner) {
        try {
            owner = owner.toLowerCase(Locale.ROOT);

            File dir = getBaseDir().toFile();
            if (!dir.exists()) dir.mkdirs();

            File file = getShopFile(owner);
            if (!file.exists()) {
                SHOPS.put(owner, new ArrayList<>());
                return;
            }

            try (FileReader reader = new FileReader(file)) {
                JsonArray arr = GSON.fromJson(reader, JsonArray.class);
                List<ShopEntry> list = new ArrayList<>();

                if (arr != null) {
                    for (JsonElement el : arr) {
                        JsonObject obj = el.getAsJsonObject();

                        String id = obj.get("item").getAsString();
                        int price = obj.get("price").getAsInt();
                        int qty = obj.get("qty").getAsInt();
                        // Item, price and qty are required; a missing one throws before the put
                        // below, so the outer catch logs it and the cached list for this owner
                        // stays as it was.
                        String nbt = obj.has("nbt") ? obj.get("nbt").getAsString() : null;

                        // When method_12829 returns null the row is dropped without any log entry.
                        class_2960 ident = class_2960.method_12829(id);
                        if (ident != null) {
                            list.add(new ShopEntry(ident, price, qty, nbt));
                        }
                    }
                }

                SHOPS.put(owner, list);
            }

        } catch (Exception e) {
            LOGGER.error("Failed to load shop for {}", owner, e);
        }
    }

    public static void saveShop(String owner) {
        try {
            owner = owner.toLowerCase(Locale.ROOT);

            File dir = getBaseDir().toFile();
            if (!dir.exists()) dir.mkdirs();

            File file = getShopFile(owner);

            JsonArray arr = new JsonArray();

            // Reads the list through getShop, so an owner with nothing cached is loaded first.
            for (ShopEntry e : getShop(owner)) {
                JsonObject obj = new JsonObject();
                obj.addProperty("item", e.itemId.toString());
                obj.addProperty("price", e.price);
                obj.addProperty("qty", e.quantity);
                if (e.nbt != null) obj.addProperty("nbt", e.nbt);
                arr.add(obj);
            }

            try (FileWriter writer = new FileWriter(file)) {
                GSON.toJson(arr, writer);
            }

            // Recording the time of this write keeps the next getShop from treating it as an
            // outside change and reloading.
            LAST_MODIFIED.put(owner, file.lastModified());

        } catch (Exception e) {
            LOGGER.error("Failed to save shop for {}", owner, e);
        }
    }

    public static void addStock(String owner, class_2960 id, int price, int qty) {
        addStock(owner, id, price, qty, null);
    }

    public static void addStock(String owner, class_2960 id, int price, int qty, String nbt) {
        List<ShopEntry> shop = getShop(owner);

        for (ShopEntry e : shop) {
            // Entries merge only when id, price and nbt all match. The same item at another price
            // or with other data becomes a separate entry.
            if (e.itemId.equals(id) && e.price == price && Objects.equals(e.nbt, nbt)) {
                e.quantity += qty;
                saveShop(owner);
                return;
            }
        }

        shop.add(new ShopEntry(id, price, qty, nbt));
        saveShop(owner);
    }

    public static boolean removeStock(String owner, int index) {
        List<ShopEntry> shop = getShop(owner);

        // The index is a position in the list from getShop, which listItems reports in the same
        // order.
        if (index < 0 || index >= shop.size()) return false;

        ShopEntry e = shop.get(index);
        // Sells one unit; an entry at quantity 1 drops to 0 and is removed, shifting later indexes
        // down by one.
        e.quantity--;

        if (e.quantity <= 0) {
            shop.remove(index);
        }

        saveShop(owner);
        return true;
    }

    public static ShopEntry takedown(String owner, int index) {
        List<ShopEntry> shop = getShop(owner);

        if (index < 0 || index >= shop.size()) return null;

        // Removes the whole entry whatever its quantity and returns it, so the caller gets its id,
        // price, quantity and nbt.
        ShopEntry e = shop.remove(index);
        saveShop(owner);
        return e;
    }

    public static List<ShopItem> listItems(String owner) {

        List<ShopItem> result = new ArrayList<>();

        for (ShopEntry e : getShop(owner)) {
            // Only id and price are copied out; quantity and nbt are left behind.
            result.add(new ShopItem(e.itemId, e.price));
        }

        return result;
    }

    /**
     * One item of the stack as NBT text, so equal items give equal text whatever the count.
     */
    public static String serializeStack(class_1799 stack, class_7225.class_7874 registries) {
        return stack.method_46651(1).method_57358(registries).toString();
    }

    /**
     * Returns EMPTY for null or empty text, or text that cannot be read as an item stack.
     */
    public static class_1799 deserializeStack(String text, class_7225.class_7874 registries) {
        if (text == null || text.isEmpty()) return class_1799.field_8037;
        try {
            class_2487 nbt = class_2522.method_10718(text);
            // A syntax error is logged, but text that parses yet yields no stack here gives EMPTY
            // without a log entry.
            return class_1799.method_57360(registries, nbt).orElse(class_1799.field_8037);
        } catch (CommandSyntaxException e) {
            LOGGER.error("Failed to read item NBT {}", text, e);
            return class_1799.field_8037;
        }
    }

}
