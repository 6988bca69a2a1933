// Stand-in for Cobblemon's EVs (not served here).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;

import java.util.HashMap;
import java.util.Map;

public class EVs {
    final Map<Stat, Integer> values = new HashMap<>();

    public int getOrDefault(Stat stat) { return values.getOrDefault(stat, 0); }
}
