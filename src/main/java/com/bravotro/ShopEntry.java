package com.bravotro;

import net.minecraft.class_2960;

/**
 * A shop line with an item, a unit price and the stock left.
 */
public class ShopEntry {
    public net.minecraft.class_2960 itemId;
    public int price;
    /**
     * Server shop entries always use Integer.MAX_VALUE here.
     */
    public int quantity;

    public ShopEntry(net.minecraft.class_2960 itemId, int price, int quantity) {
        this.itemId = itemId;
        this.price = price;
        this.quantity = quantity;
    }
}
