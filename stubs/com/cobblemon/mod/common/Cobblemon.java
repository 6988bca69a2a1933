// Stand-in for Cobblemon's entry object (not served here): gives the Pokémon storage.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;

public class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();

    private final PokemonStoreManager storage = new PokemonStoreManager();

    public PokemonStoreManager getStorage() { return storage; }
}
