// Stand-in for Cobblemon's Stat (not served here).
package com.cobblemon.mod.common.api.pokemon.stats;

public interface Stat {
}
