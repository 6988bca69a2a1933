/*
 * Holds an item id and its price as two public mutable fields.
 */
package com.bravotro;

import net.minecraft.class_2960;

public class ShopItem {
    public class_2960 itemId;
    public int price;

    public ShopItem(class_2960 itemId, int price) {
        this.itemId = itemId;
        this.price = price;
    }
}
