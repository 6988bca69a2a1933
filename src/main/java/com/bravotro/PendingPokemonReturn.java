/*
 * Keeps a per-player list of Pokémon data strings waiting to be handed back, persisted as one JSON
 * object that maps a player name to an array of strings in config/bravotro/pending_pokemon.json.
 * load fills the in-memory map from that file. add appends to a list and rewrites the file.
 * sendPending drains a joining player's list through PokemonListingManager.givePokemon and then
 * rewrites the file. The static map is the only shared state, and save always writes all of it.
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
import net.minecraft.server.MinecraftServer;

public class PendingPokemonReturn {
    private static final Gson GSON = new Gson();
    // playerName -> list of pokemon NBT strings
    private static final Map<String, List<String>> PENDING = new HashMap<>();

    private static File getFile() {
        return Path.of("config", "bravotro", "pending_pokemon.json").toFile();
    }

    public static void load() {
        try {
            File f = getFile();
            if (!f.exists()) return;
            try(FileReader r = new FileReader(f)) {
                JsonObject obj = GSON.fromJson(r, JsonObject.class);
                if (obj == null) return;
                // Each key becomes one list. A value that is not an array, or an element that is
                // not a string, throws; the outer catch then stops loading, and players already
                // read stay in the map.
                for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                    List<String> list = new ArrayList<>();
                    for (JsonElement el : e.getValue().getAsJsonArray())
                        list.add(el.getAsString());
                    PENDING.put(e.getKey(), list);
                }
            }
        } catch (Exception ignored) {}
    }

    public static void save() {
        try {
            File dir = getFile().getParentFile();
            if (!dir.exists()) dir.mkdirs();
            JsonObject obj = new JsonObject();
            for (Map.Entry<String, List<String>> e : PENDING.entrySet()) {
                JsonArray arr = new JsonArray();
                for (String s : e.getValue()) arr.add(s);
                obj.add(e.getKey(), arr);
            }
            // FileWriter truncates the file first, so the JSON on disk becomes exactly the current
            // map, and players removed from it disappear from the file.
            try(FileWriter w = new FileWriter(getFile())) { GSON.toJson(obj, w); }
        } catch (Exception ignored) {}
    }

    /** Add a pokemon data string to a player's pending list */
    public static void add(String playerName, String pokemonData) {
        // The name is lowercased so that the key matches the lowercased lookup in sendPending,
        // whatever case the caller passes.
        PENDING.computeIfAbsent(playerName.toLowerCase(), k -> new ArrayList<>()).add(pokemonData);
        save();
    }

    /** Called on player join — send all pending pokemon */
    public static void sendPending(class_3222 player, MinecraftServer server) {
        String name = player.method_7334().getName().toLowerCase();
        // The list is taken out of the map before delivery. For example, three stored strings give
        // three givePokemon calls and the message "3 Pokémon have been returned…".
        List<String> pending = PENDING.remove(name);
        if (pending == null || pending.isEmpty()) return;
        for (String data : pending) {
            PokemonListingManager.givePokemon(player, data, server);
        }
        player.method_7353(Texts.info("§e" + pending.size() + " Pokémon have been returned to your party/PC from expired listings."), false);
        // Saving after the removal drops this player's entry from the file too.
        save();
    }
}
