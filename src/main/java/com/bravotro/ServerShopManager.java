/*
 * Keeps the server item shop as one static in-memory list of ShopEntry values and copies it to and
 * from servershop.json under the config directory. load replaces the list from the file's JSON
 * array, and each add or remove edits the list and then calls save to rewrite the whole file.
 * Every entry is created with Integer.MAX_VALUE as its quantity, and since quantity is not saved,
 * that value is set again on load. getItems returns the live list itself, so callers share this
 * state.
 */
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
import java.util.Objects;

import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the server item shop in memory and mirrors it to config/bravotro/servershop.json.
 */
public class ServerShopManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("BravoTro");
    private static final Gson GSON = new Gson();

    // Server shop items (itemId, price and nbt — no player owner)
    private static final List<ShopEntry> ITEMS = new ArrayList<>();

    private static File getFile() {
        // A relative path, resolved against the process working directory.
        return Path.of("config", "bravotro", "servershop.json").toFile();
    }

    public static List<ShopEntry> getItems() {
        return ITEMS;
    }

    public static void load() {
        try {
            File file = getFile();
            // A missing file leaves the current list untouched.
            if (!file.exists()) return;
            try (FileReader reader = new FileReader(file)) {
                JsonArray arr = GSON.fromJson(reader, JsonArray.class);
                // The list is cleared only after the JSON parses, so a parse error keeps the old
                // entries, while a null result leaves the list empty.
                ITEMS.clear();
                if (arr == null) return;
                for (JsonElement el : arr) {
                    JsonObject obj = el.getAsJsonObject();
                    // An id that fails to parse gives null and that entry is skipped; a missing
                    // "item" or "price" key throws, ending the load with the entries read so far
                    // kept.
                    class_2960 id = class_2960.method_12829(obj.get("item").getAsString());
                    int price = obj.get("price").getAsInt();
                    String nbt = obj.has("nbt") ? obj.get("nbt").getAsString() : null;
                    if (id != null) ITEMS.add(new ShopEntry(id, price, Integer.MAX_VALUE, nbt));
                }
            }
        } catch (Exception e) { LOGGER.error("Failed to load server shop", e); }
    }

    public static void save() {
        try {
            File dir = getFile().getParentFile();
            // The config/bravotro directory is created on first save.
            if (!dir.exists()) dir.mkdirs();
            JsonArray arr = new JsonArray();
            for (ShopEntry e : ITEMS) {
                JsonObject obj = new JsonObject();
                // Only item, price and any nbt are written. Quantity is dropped on save.
                obj.addProperty("item", e.itemId.toString());
                obj.addProperty("price", e.price);
                if (e.nbt != null) obj.addProperty("nbt", e.nbt);
                arr.add(obj);
            }
            // The whole file is rewritten each time; a failure is only logged, and the in-memory
            // list keeps the change.
            try (FileWriter writer = new FileWriter(getFile())) { GSON.toJson(arr, writer); }
        } catch (Exception e) { LOGGER.error("Failed to save server shop", e); }
    }

    public static void addItem(class_2960 id, int price) {
        addItem(id, price, null);
    }

    public static void addItem(class_2960 id, int price, String nbt) {
        // An existing entry with the same id and nbt has its price updated in place, so the list
        // never gets a duplicate item through this method.
        for (ShopEntry e : ITEMS) {
            if (e.itemId.equals(id) && Objects.equals(e.nbt, nbt)) {
                e.price = price;
                save();
                return;
            }
        }
        ITEMS.add(new ShopEntry(id, price, Integer.MAX_VALUE, nbt));
        save();
    }

    public static void removeItem(int index) {
        // Out-of-range indices are ignored and do not trigger a save.
        if (index >= 0 && index < ITEMS.size()) { ITEMS.remove(index); save(); }
    }
}
