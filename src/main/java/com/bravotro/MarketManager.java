/*
 * Combines the server shop and every player shop file into one market view. getUniqueItems gives
 * each distinct item id once, and getListingsFor turns every matching shop entry into a
 * MarketEntry, sorted by price. Both methods read the shop sources again on each call, finding
 * player shops by listing the shop directory and using each file name without .json as the owner.
 */
package com.bravotro;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2960;

public class MarketManager {

    /**
     * One offer of an item; shopIndex is the entry's position in the list it came from, and
     * isServerShop tells which list that is.
     */
    public static class MarketEntry {
        public String sellerName;
        public class_2960 itemId;
        public int price;
        public int quantity;
        public boolean isServerShop;
        public int shopIndex;
        public String nbt;

        public MarketEntry(String sellerName, class_2960 itemId, int price, int quantity, boolean isServerShop,
                int shopIndex, String nbt) {
            this.sellerName = sellerName;
            this.itemId = itemId;
            this.price = price;
            this.quantity = quantity;
            this.isServerShop = isServerShop;
            this.shopIndex = shopIndex;
            this.nbt = nbt;
        }
    }

    public static List<class_2960> getUniqueItems() {
        // LinkedHashSet drops duplicates but keeps first-seen order: server shop items first, then
        // player shop items in directory listing order.
        Set<class_2960> seen = new LinkedHashSet<>();

        for (ShopEntry e : ServerShopManager.getItems())
            seen.add(e.itemId);

        File shopsDir = ShopManager.getBaseDir().toFile();
        // A missing directory, or a listing that returns null, leaves only the server items.
        if (shopsDir.exists() && shopsDir.listFiles() != null) {
            for (File file : shopsDir.listFiles()) {
                // Owner name is the file name minus .json, e.g. owner.json gives owner.
                String owner = file.getName().replace(".json", "");
                for (ShopEntry e : ShopManager.getShop(owner))
                    seen.add(e.itemId);
            }
        }

        return new ArrayList<>(seen);
    }

    public static List<MarketEntry> getListingsFor(class_2960 itemId) {
        List<MarketEntry> entries = new ArrayList<>();

        List<ShopEntry> serverItems = ServerShopManager.getItems();
        for (int i = 0; i < serverItems.size(); i++) {
            ShopEntry e = serverItems.get(i);
            // Server offers get seller name "Server", quantity Integer.MAX_VALUE as unlimited
            // stock, and their index in the server list.
            if (e.itemId.equals(itemId))
                entries.add(new MarketEntry("Server", e.itemId, e.price, Integer.MAX_VALUE, true, i, e.nbt));
        }

        File shopsDir = ShopManager.getBaseDir().toFile();
        // A missing or unlistable directory leaves only the server offers.
        if (shopsDir.exists() && shopsDir.listFiles() != null) {
            for (File file : shopsDir.listFiles()) {
                String owner = file.getName().replace(".json", "");
                List<ShopEntry> shop = ShopManager.getShop(owner);
                for (int i = 0; i < shop.size(); i++) {
                    ShopEntry e = shop.get(i);
                    // Player offers keep their real quantity and their index in that owner's shop
                    // list.
                    if (e.itemId.equals(itemId))
                        entries.add(new MarketEntry(owner, e.itemId, e.price, e.quantity, false, i, e.nbt));
                }
            }
        }

        // List.sort is stable, so offers with equal prices keep insertion order and server offers
        // stay ahead of player offers at the same price.
        entries.sort(Comparator.comparingInt(e -> e.price));
        return entries;
    }
}
