// Stand-in for Cobblemon's Species (not served here).
package com.cobblemon.mod.common.pokemon;

public record Species(String name) {
    public String getName() { return name; }
}
