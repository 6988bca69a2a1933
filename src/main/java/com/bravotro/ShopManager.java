package com.bravotro;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches each owner's shop list in memory, keyed by lower-cased owner, and reloads it when the
 * JSON file's modification time changes.
 */
public class ShopManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("BravoTro");
    private static final Gson GSON = new Gson();

    private static final Map<String, List<ShopEntry>> SHOPS = new ConcurrentHashMap<>();
    private static final Map<String, Long> LAST_MODIFIED = new ConcurrentHashMap<>();

    public static Path getBaseDir() {
        return Path.of("config", "bravotro", "shops");
    }

    private static File getShopFile(String owner) {
        return getBaseDir().resolve(owner.toLowerCase(Locale.ROOT) + ".json").toFile();
    }

    /**
     * A missing file counts as timestamp 0. The timestamp is recorded even if the load threw, so a
     * failed file is not read again until it changes.
     */
    public static List<ShopEntry> getShop(String owner) {
        owner = owner.toLowerCase(Locale.ROOT);
        File file = getShopFile(owner);

        long lastMod = file.exists() ? file.lastModified() : 0;

        if (!SHOPS.containsKey(owner) || LAST_MODIFIED.getOrDefault(owner, 0L) != lastMod) {
            loadShop(owner);
            LAST_MODIFIED.put(owner, lastMod);
        }

        // Returns an empty list when a load failed before any list was cached.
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

                        // A missing or non-primitive field throws, which aborts the whole load and
                        // keeps the previous list.
                        String id = obj.get("item").getAsString();
                        int price = obj.get("price").getAsInt();
                        int qty = obj.get("qty").getAsInt();

                        net.minecraft.class_2960 ident = net.minecraft.class_2960.method_12829(id);
                        // Entries whose id yields null are skipped without a log line.
                        if (ident != null) {
                            list.add(new ShopEntry(ident, price, qty));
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

            // getShop may reload from disk first if the file changed externally.
            for (ShopEntry e : getShop(owner)) {
                JsonObject obj = new JsonObject();
                obj.addProperty("item", e.itemId.toString());
                obj.addProperty("price", e.price);
                obj.addProperty("qty", e.quantity);
                arr.add(obj);
            }

            try (FileWriter writer = new FileWriter(file)) {
                GSON.toJson(arr, writer);
            }

            // Records our own write so the next getShop does not reload it.
            LAST_MODIFIED.put(owner, file.lastModified());

        } catch (Exception e) {
            LOGGER.error("Failed to save shop for {}", owner, e);
        }
    }

    public static void addStock(String owner, net.minecraft.class_2960 id, int price, int qty) {
        List<ShopEntry> shop = getShop(owner);

        for (ShopEntry e : shop) {
            // Entries merge only when both id and price match. The same item at another price
            // becomes a separate entry.
            if (e.itemId.equals(id) && e.price == price) {
                e.quantity += qty;
                saveShop(owner);
                return;
            }
        }

        shop.add(new ShopEntry(id, price, qty));
        saveShop(owner);
    }

    public static boolean removeStock(String owner, int index) {
        List<ShopEntry> shop = getShop(owner);

        if (index < 0 || index >= shop.size()) return false;

        ShopEntry e = shop.get(index);
        // Sells one unit. The entry goes at zero or below, shifting the indexes of later entries.
        e.quantity--;

        if (e.quantity <= 0) {
            shop.remove(index);
        }

        saveShop(owner);
        return true;
    }

    /**
     * Removes the whole entry regardless of quantity. Returns null for an out-of-range index.
     */
    public static ShopEntry takedown(String owner, int index) {
        List<ShopEntry> shop = getShop(owner);

        if (index < 0 || index >= shop.size()) return null;

        ShopEntry e = shop.remove(index);
        saveShop(owner);
        return e;
    }

    /**
     * Keeps getShop order so list positions match the index arguments above. Quantity is dropped.
     */
    public static List<ShopItem> listItems(String owner) {

        List<ShopItem> result = new ArrayList<>();

        for (ShopEntry e : getShop(owner)) {
            result.add(new ShopItem(e.itemId, e.price));
        }

        return result;
    }

}
