package com.bravotro;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * In-memory set of players who have opted out of bids.
 * Not persisted, so it resets on restart.
 */
public class NoBidManager {
    private static final Set<UUID> OPT_OUT = new HashSet<>();

    /**
     * Each call flips the state, so a second call returns the player to accepting bids.
     */
    public static void toggle(UUID playerUUID) {
        if (OPT_OUT.contains(playerUUID)) OPT_OUT.remove(playerUUID);
        else OPT_OUT.add(playerUUID);
    }

    public static boolean isOptedOut(UUID playerUUID) { return OPT_OUT.contains(playerUUID); }
}
