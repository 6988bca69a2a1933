/*
 * Keeps chat messages waiting for players, keyed by lowercased name, and stores them in
 * config/bravotro/notifications.json as a JSON object of string arrays. addNotification appends a
 * message and writes the whole map. sendPending removes a player's queue, shows it between header
 * and footer lines, and writes the map again. load fills the map from the file; a save before load
 * rewrites the file from memory alone.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3222;

public class NotificationManager {
    private static final Gson GSON = new Gson();
    /**
     * Keys are lowercase player names; each list keeps messages in the order they were added.
     */
    private static final Map<String, List<String>> PENDING = new HashMap<>();

    private static File getFile() {
        return Path.of("config", "bravotro", "notifications.json").toFile();
    }

    public static void load() {
        // Any read or parse error, including a value that is not an array, is swallowed and keeps
        // whatever entries were loaded before it.
        try {
            File file = getFile();
            // No file means nothing is pending.
            if (!file.exists()) return;
            try (FileReader reader = new FileReader(file)) {
                JsonObject obj = GSON.fromJson(reader, JsonObject.class);
                if (obj != null)
                    for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                        List<String> msgs = new ArrayList<>();
                        for (JsonElement el : entry.getValue().getAsJsonArray())
                            msgs.add(el.getAsString());
                        // load adds to the existing map and replaces the list of any name already
                        // present.
                        PENDING.put(entry.getKey(), msgs);
                    }
            }
        } catch (Exception ignored) {}
    }

    public static void save() {
        try {
            File dir = getFile().getParentFile();
            // Creates config/bravotro if needed; each save rewrites the whole map, and write
            // errors are ignored.
            if (!dir.exists()) dir.mkdirs();
            JsonObject obj = new JsonObject();
            for (Map.Entry<String, List<String>> entry : PENDING.entrySet()) {
                JsonArray arr = new JsonArray();
                for (String msg : entry.getValue()) arr.add(msg);
                obj.add(entry.getKey(), arr);
            }
            try (FileWriter writer = new FileWriter(getFile())) {
                GSON.toJson(obj, writer);
            }
        } catch (Exception ignored) {}
    }

    public static void addNotification(String playerName, String message) {
        // Name is lowercased so it matches the key sendPending builds from the profile name.
        PENDING.computeIfAbsent(playerName.toLowerCase(), k -> new ArrayList<>()).add(message);
        save();
    }

    public static void sendPending(class_3222 player) {
        String name = player.method_7334().getName().toLowerCase();
        // remove drops the queue even when it is empty; an empty list returns without saving, so
        // the file keeps it until the next save.
        List<String> msgs = PENDING.remove(name);
        if (msgs == null || msgs.isEmpty()) return;
        player.method_7353(Texts.info("§e--- Shop Notifications ---"), false);
        for (String msg : msgs) player.method_7353(Texts.success(msg), false);
        player.method_7353(Texts.info("§e--------------------------"), false);
        // Saved after sending so the delivered messages are not restored by the next load.
        save();
    }
}
