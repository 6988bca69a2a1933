// Stand-in for Cobblemon's Move (not served here).
package com.cobblemon.mod.common.api.moves;

public record Move(String name) {
    public String getName() { return name; }
}
