// Stand-in for Cobblemon's Gender (not served here).
package com.cobblemon.mod.common.pokemon;

public enum Gender {
    MALE, FEMALE, GENDERLESS
}
