/*
 * Holds one reward of a gacha pool, tagged with a RewardType. Each constructor sets the type and
 * fills only that type's fields, leaving the rest at Java defaults, and marks the entry in stock.
 * getDisplayName builds a colour-coded label from the fields of the current type, and getTooltip
 * adds the chance, a stock warning and, for Pokémon, more details below that label.
 */
package com.bravotro;

public class GachaEntry {
    public enum RewardType {
        ITEM,
        POKEMON,
        CD
    }

    // Common fields
    public RewardType type;
    /**
     * Stored as a plain percentage, so 12.5 means 12.5 percent, not a 0–1 fraction.
     */
    public double chance;      // percent
    /**
     * Every constructor sets this to true, and getTooltip adds an out-of-stock line only when it
     * is false.
     */
    public boolean inStock;

    // For ITEM type
    public String itemId;
    public int itemAmount;
    public String itemNbt;

    // For POKEMON type
    public String pokemonData;
    public String pokemonName;
    public String pokemonNickname;
    public int pokemonLevel;
    public boolean pokemonShiny;
    public String pokemonGender;
    public String pokemonNature;
    public String pokemonMoves;
    public String pokemonIvs;
    public String pokemonEvs;

    // For CD type
    public long cdAmount;

    public GachaEntry(String itemId, int itemAmount, double chance) {
        this.type = RewardType.ITEM;
        this.itemId = itemId;
        this.itemAmount = itemAmount;
        this.chance = chance;
        this.inStock = true;
    }

    public GachaEntry(String itemId, int itemAmount, String itemNbt, double chance) {
        this.type = RewardType.ITEM;
        this.itemId = itemId;
        this.itemAmount = itemAmount;
        this.itemNbt = itemNbt;
        this.chance = chance;
        this.inStock = true;
    }

    public GachaEntry(String pokemonData, String pokemonName, String pokemonNickname, int pokemonLevel, boolean pokemonShiny, String pokemonGender, String pokemonNature, String pokemonMoves, String pokemonIvs, String pokemonEvs, double chance) {
        this.type = RewardType.POKEMON;
        this.pokemonData = pokemonData;
        this.pokemonName = pokemonName;
        this.pokemonNickname = pokemonNickname;
        this.pokemonLevel = pokemonLevel;
        this.pokemonShiny = pokemonShiny;
        this.pokemonGender = pokemonGender;
        this.pokemonNature = pokemonNature;
        this.pokemonMoves = pokemonMoves;
        this.pokemonIvs = pokemonIvs;
        this.pokemonEvs = pokemonEvs;
        this.chance = chance;
        this.inStock = true;
    }

    public GachaEntry(long cdAmount, double chance) {
        this.type = RewardType.CD;
        this.cdAmount = cdAmount;
        this.chance = chance;
        this.inStock = true;
    }

    /**
     * An empty string counts as no NBT, the same as null.
     */
    public boolean hasItemNbt() { return itemNbt != null && !itemNbt.isEmpty(); }

    public String getDisplayName() {
        return switch (type) {
            // Only the "minecraft:" prefix is removed, so 3 of "minecraft:diamond" shows as "3x
            // diamond", while other namespaces are kept.
            case ITEM -> "§e" + itemAmount + "x §f" + itemId.replace("minecraft:", "");
            // The nickname shows in parentheses only when it is non-null and non-empty, and the
            // shiny flag adds a star.
            case POKEMON -> "§e" + pokemonName + (pokemonNickname != null && !pokemonNickname.isEmpty() ? " §7(§f" + pokemonNickname + "§7)" : "") + " §7Lv." + pokemonLevel + (pokemonShiny ? " §6✨" : "");
            case CD -> "§b" + cdAmount + " CD";
        };
    }

    public String getTooltip() {
        StringBuilder sb = new StringBuilder();
        sb.append(getDisplayName()).append("\n");
        // One decimal place, so a chance of 33.333 shows as "33.3%".
        sb.append("§7Chance: §e").append(String.format("%.1f", chance)).append("%\n");
        if (!inStock) sb.append("§cOut of stock!\n");
        // For other types the tooltip ends with a newline, while this block's last line has none.
        if (type == RewardType.POKEMON) {
            sb.append("§7Nature: §f").append(pokemonNature).append("\n");
            sb.append("§7IVs: §f").append(pokemonIvs).append("\n");
            sb.append("§7EVs: §f").append(pokemonEvs).append("\n");
            sb.append("§7Moves: §f").append(pokemonMoves);
        }
        return sb.toString();
    }
}
