/*
 * Builds the item-shop menus as plain 54-slot inventories filled with labelled stacks, then opens
 * them with screen handlers that carry the click logic. Buy views for a player's shop and for the
 * server shop use BuyScreenHandler, while the two editors use EditScreenHandler and
 * ServerEditScreenHandler. Buy views page entries 45 at a time with previous and next buttons in
 * the bottom row, while the edit views lay out up to 54 entries from slot 0 with no paging. Shop
 * data comes from ShopManager.getShop for players and ServerShopManager.getItems for the server,
 * and each inventory is filled before the menu factory hands it to createMenu.
 */
package com.bravotro;

import java.util.List;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

public class ShopGuiManager {
    /**
     * Top five rows hold entries; slots 45 and 53 are the page buttons.
     */
    private static final int PAGE_SIZE = 45;
    private static final int PREV_SLOT = 45;
    private static final int NEXT_SLOT = 53;

    // Open buy GUI for normal shopkeeper
    public static void openBuyGui(class_3222 viewer, String owner) {
        // Starts on the first page.
        openBuyGui(viewer, owner, 0);
    }

    public static void openBuyGui(class_3222 viewer, String owner, int page) {
        List<ShopEntry> items = ShopManager.getShop(owner);
        // An empty shop gets a chat message and no menu is opened.
        if (items.isEmpty()) {
            viewer.method_7353(Texts.error(owner + "'s shop is empty."), false);
            return;
        }
        class_1277 inv = new class_1277(54);
        // Slot i shows entry start+i, e.g. page 1 with 50 items fills slots 0–4 with entries
        // 45–49.
        int start = page * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE && (start + i) < items.size(); i++) {
            ShopEntry si = items.get(start + i);
            // class_7923.field_41178 resolves the stored itemId to an item for the icon.
            class_1792 item = class_7923.field_41178.method_10223(si.itemId);
            class_1799 stack = new class_1799(item);
            // The icon holds one unit; price and remaining quantity are only in its label.
            stack.method_57379(class_9334.field_49631,
                class_2561.method_43470("§e" + item.method_7848().getString() + " §7- §b" + si.price + " CD each §7(§a" + si.quantity + " left§7) §aClick to buy"));
            inv.method_5447(i, stack);
        }
        class_1799 filler = new class_1799(class_1802.field_8871);
        filler.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
        // Filler covers the whole bottom row before the page buttons overwrite slots 45 and 53.
        for (int i = PREV_SLOT; i <= NEXT_SLOT; i++) inv.method_5447(i, filler);
        if (page > 0) {
            class_1799 prev = new class_1799(class_1802.field_8107);
            prev.method_57379(class_9334.field_49631, class_2561.method_43470("§ePrevious Page"));
            inv.method_5447(PREV_SLOT, prev);
        }
        // Next appears only if entries remain past this page, e.g. 50 items on page 0 gives 45 <
        // 50.
        if ((page + 1) * PAGE_SIZE < items.size()) {
            class_1799 next = new class_1799(class_1802.field_8107);
            next.method_57379(class_9334.field_49631, class_2561.method_43470("§eNext Page"));
            inv.method_5447(NEXT_SLOT, next);
        }
        viewer.method_17355(new class_3908() {
            @Override public class_2561 method_5476() {
                return class_2561.method_43470("§6" + owner + "'s Shop — Page " + (page + 1));
            }
            @Override public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 player) {
                // The prefilled inventory is handed over with the owner, false for this
                // player-shop case, and the page so the handler can map slots back to entries.
                return new BuyScreenHandler(syncId, playerInv, inv, owner, false, page);
            }
        });
    }

    // Open your own shop edit GUI
    public static void openEditGui(class_3222 player, String owner) {
        List<ShopEntry> items = ShopManager.getShop(owner);
        class_1277 inv = new class_1277(54);
        // Only the first 54 entries get a slot, with no paging, so bottom-row slots can hold
        // entries too.
        for (int i = 0; i < Math.min(items.size(), 54); i++) {
            ShopEntry si = items.get(i);
            class_1792 item = class_7923.field_41178.method_10223(si.itemId);
            // Unlike the buy view, the stack count is the entry's quantity, so the icon shows how
            // much the shop holds.
            class_1799 stack = new class_1799(item, si.quantity);
            stack.method_57379(class_9334.field_49631,
                class_2561.method_43470("§e" + item.method_7848().getString() + " §7- §b" + si.price + " CD §7(x" + si.quantity + ") §cClick to take back"));
            inv.method_5447(i, stack);
        }
        player.method_17355(new class_3908() {
            @Override public class_2561 method_5476() { return class_2561.method_43470("§aYour Shop — click items to take back, click yours to add"); }
            @Override public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 p) {
                // The handler gets the owner so clicks act on that player's shop.
                return new EditScreenHandler(syncId, playerInv, inv, owner);
            }
        });
    }

    // Open server shop buy GUI
    public static void openServerBuyGui(class_3222 viewer) {
        openServerBuyGui(viewer, 0);
    }

    public static void openServerBuyGui(class_3222 viewer, int page) {
        List<ShopEntry> items = ServerShopManager.getItems();
        // An empty server shop also ends with a chat message and no menu.
        if (items.isEmpty()) { viewer.method_7353(Texts.error("The server shop is empty."), false); return; }
        class_1277 inv = new class_1277(54);
        int start = page * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE && (start + i) < items.size(); i++) {
            ShopEntry si = items.get(start + i);
            class_1792 item = class_7923.field_41178.method_10223(si.itemId);
            class_1799 stack = new class_1799(item);
            // Server entries are always labelled as unlimited stock instead of showing their
            // stored quantity.
            stack.method_57379(class_9334.field_49631,
                class_2561.method_43470("§e" + item.method_7848().getString() + " §7- §b" + si.price + " CD §7(∞ stock) §aClick to buy"));
            inv.method_5447(i, stack);
        }
        class_1799 filler = new class_1799(class_1802.field_8871);
        filler.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
        for (int i = PREV_SLOT; i <= NEXT_SLOT; i++) inv.method_5447(i, filler);
        if (page > 0) {
            class_1799 prev = new class_1799(class_1802.field_8107);
            prev.method_57379(class_9334.field_49631, class_2561.method_43470("§ePrevious Page"));
            inv.method_5447(PREV_SLOT, prev);
        }
        if ((page + 1) * PAGE_SIZE < items.size()) {
            class_1799 next = new class_1799(class_1802.field_8107);
            next.method_57379(class_9334.field_49631, class_2561.method_43470("§eNext Page"));
            inv.method_5447(NEXT_SLOT, next);
        }
        viewer.method_17355(new class_3908() {
            @Override public class_2561 method_5476() { return class_2561.method_43470("§6Server Shop — Page " + (page + 1)); }
            @Override public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 player) {
                // Shares BuyScreenHandler with player shops, passing "server" as the owner and
                // true for the flag.
                return new BuyScreenHandler(syncId, playerInv, inv, "server", true, page);
            }
        });
    }

    // Open server shop edit GUI
    public static void openServerEditGui(class_3222 player) {
        List<ShopEntry> items = ServerShopManager.getItems();
        class_1277 inv = new class_1277(54);
        // Same 54-entry cap as the player edit view; each icon is a single unit.
        for (int i = 0; i < Math.min(items.size(), 54); i++) {
            ShopEntry si = items.get(i);
            class_1792 item = class_7923.field_41178.method_10223(si.itemId);
            class_1799 stack = new class_1799(item);
            stack.method_57379(class_9334.field_49631,
                class_2561.method_43470("§e" + item.method_7848().getString() + " §7- §b" + si.price + " CD §cClick to remove"));
            inv.method_5447(i, stack);
        }
        player.method_17355(new class_3908() {
            @Override public class_2561 method_5476() { return class_2561.method_43470("§cServer Shop Editor"); }
            @Override public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 p) {
                // Only the inventory is passed, with no owner or page.
                return new ServerEditScreenHandler(syncId, playerInv, inv);
            }
        });
    }
}
