package com.bravotro;

import net.minecraft.class_2960;

/**
 * A shop line with an item, a unit price, the stock left and the item's data as NBT text.
 */
public class ShopEntry {
    public class_2960 itemId;
    public int price;
    /**
     * Server shop entries always use Integer.MAX_VALUE here.
     */
    public int quantity;
    /**
     * Text from ShopManager.serializeStack, or null for a plain item.
     */
    public String nbt;

    public ShopEntry(class_2960 itemId, int price, int quantity) {
        this.itemId = itemId;
        this.price = price;
        this.quantity = quantity;
    }

    public ShopEntry(class_2960 itemId, int price, int quantity, String nbt) {
        this.itemId = itemId;
        this.price = price;
        this.quantity = quantity;
        this.nbt = nbt;
    }

    /**
     * An empty string counts as no NBT.
     */
    public boolean hasNbt() { return nbt != null && !nbt.isEmpty(); }
}
