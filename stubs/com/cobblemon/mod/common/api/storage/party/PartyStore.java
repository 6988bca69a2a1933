// Stand-in for Cobblemon's PartyStore (not served here): six slots of Pokémon.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class PartyStore {
    private final Pokemon[] slots = new Pokemon[6];

    /** The Pokémon in a slot, null when empty. */
    public synchronized Pokemon get(int slot) { return slot >= 0 && slot < slots.length ? slots[slot] : null; }

    public synchronized boolean remove(Pokemon pokemon) {
        for (int i = 0; i < slots.length; i++) if (slots[i] == pokemon) { slots[i] = null; return true; }
        return false;
    }

    /** Adds to the first free slot; false when full. */
    public synchronized boolean add(Pokemon pokemon) {
        Integer free = getFirstAvailablePosition();
        if (free == null) return false;
        slots[free] = pokemon;
        return true;
    }

    /** The first free slot, null when full. */
    public synchronized Integer getFirstAvailablePosition() {
        for (int i = 0; i < slots.length; i++) if (slots[i] == null) return i;
        return null;
    }
}
