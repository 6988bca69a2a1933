// Stand-in for Cobblemon's storage manager (not served here): one party of 6 and one PC per player,
// kept in memory for the server's run.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

public class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new ConcurrentHashMap<>();
    private final Map<UUID, PCStore> pcs = new ConcurrentHashMap<>();

    public PlayerPartyStore getParty(class_3222 player) {
        return parties.computeIfAbsent(player.method_5667(), k -> new PlayerPartyStore());
    }

    public PCStore getPC(class_3222 player) {
        return pcs.computeIfAbsent(player.method_5667(), k -> new PCStore());
    }
}
