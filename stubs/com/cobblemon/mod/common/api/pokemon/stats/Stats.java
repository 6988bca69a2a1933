// Stand-in for Cobblemon's Stats (not served here).
package com.cobblemon.mod.common.api.pokemon.stats;

public enum Stats implements Stat {
    HP, ATTACK, DEFENCE, SPECIAL_ATTACK, SPECIAL_DEFENCE, SPEED
}
