// Stand-in for Cobblemon's PCStore (not served here): a player's PC, without a size limit.
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PCStore {
    private final List<Pokemon> pokemon = new CopyOnWriteArrayList<>();

    public boolean add(Pokemon p) { return pokemon.add(p); }

    public List<Pokemon> getAll() { return pokemon; }
}
