/*
 * Builds the three-row root menu: a filler in every slot, then six buttons at slots 1, 3, 5, 7, 11
 * and 15. A click on one of those slots calls method_7346 on the player and opens the matching
 * screen: the player's own shop editor, the market at page 0, the server shop, the leaderboard at
 * page 0, the Pokémon trading menu or the gamble menu. Any other slot does nothing. The menu holds
 * no state beyond its slot contents, and each open builds a new instance.
 */
package com.bravotro;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_3917;
import net.minecraft.class_9334;

/**
 * The root shop menu.
 *
 * Layout (3 rows = 27 slots):
 *   Slot  1 — My Shop
 *   Slot  3 — Market
 *   Slot  5 — Server Shop (buy from server)
 *   Slot  7 — Players
 *   Slot 11 — Pokémon Trading
 *   Slot 15 — Gamble
 */
public class MainMenuGui extends class_1707 {

    /**
     * Container from the constructor, used only by setup to place stacks.
     */
    private final class_1277 inv;

    public MainMenuGui(int syncId, class_1661 playerInv) {
        // 27 slots in 3 rows; every slot index used in setup and the click handler must stay below
        // 27.
        super(class_3917.field_17326, syncId, playerInv, new class_1277(27), 3);
        this.inv = (class_1277) method_7629();
        setup();
    }

    private void setup() {
        class_1799 filler = new class_1799(class_1802.field_8871);
        filler.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
        // One filler stack goes into all 27 slots first; the six button slots are then
        // overwritten, so the other 21 show the blank label.
        for (int i = 0; i < 27; i++) inv.method_5447(i, filler);

        class_1799 myShop = new class_1799(class_1802.field_8106);
        myShop.method_57379(class_9334.field_49631, class_2561.method_43470("§e📦 My Shop\n§7Manage your item shop"));
        inv.method_5447(1, myShop);

        class_1799 market = new class_1799(class_1802.field_8695);
        market.method_57379(class_9334.field_49631, class_2561.method_43470("§6🏪 Market\n§7Browse all item listings"));
        inv.method_5447(3, market);

        class_1799 serverShop = new class_1799(class_1802.field_8687);
        serverShop.method_57379(class_9334.field_49631, class_2561.method_43470("§a🛒 Server Shop\n§7Buy from the server"));
        inv.method_5447(5, serverShop);

        class_1799 players = new class_1799(class_1802.field_8575);
        players.method_57379(class_9334.field_49631, class_2561.method_43470("§b👤 Players\n§7Leaderboard & browse player shops"));
        inv.method_5447(7, players);

        class_1799 pokeTrade = new class_1799(class_1802.field_8840);
        pokeTrade.method_57379(class_9334.field_49631, class_2561.method_43470("§d🐉 Pokémon Trading\n§7Buy, sell and bid Pokémon"));
        // Slots 11 and 15 sit in the middle row, under the four top-row buttons at 1, 3, 5 and 7.
        inv.method_5447(11, pokeTrade);

        class_1799 gamble = new class_1799(class_1802.field_8397);
        gamble.method_57379(class_9334.field_49631, class_2561.method_43470("§6🎰 Gamble\n§7Coin flip & Pokémon bets"));
        inv.method_5447(15, gamble);
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        class_3222 serverPlayer = (class_3222) player;

        // These case numbers must match the slots used in setup; clicks on filler slots reach
        // default and do nothing.
        switch (slotIndex) {
            case 1  -> {
                serverPlayer.method_7346();
                // The profile name is lowercased to form the owner key, the same lowercase form
                // NotificationManager uses for player names.
                String owner = serverPlayer.method_7334().getName().toLowerCase();
                ShopGuiManager.openEditGui(serverPlayer, owner);
            }
            // Market and leaderboard always open at page 0.
            case 3  -> { serverPlayer.method_7346(); MarketGuiHandler.openMarket(serverPlayer, 0); }
            case 5  -> { serverPlayer.method_7346(); ShopGuiManager.openServerBuyGui(serverPlayer); }
            case 7  -> { serverPlayer.method_7346(); PlayerLeaderboardGui.open(serverPlayer, 0); }
            case 11 -> { serverPlayer.method_7346(); PokemonTradeMenuGui.open(serverPlayer); }
            case 15 -> { serverPlayer.method_7346(); GambleMenuGui.open(serverPlayer); }
            default -> {}
        }
    }

    /**
     * Returns true for any player.
     */
    @Override
    public boolean method_7597(class_1657 player) { return true; }

    public static void open(class_3222 player) {
        // Each call creates a new MainMenuGui under the fixed title below.
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() {
                return class_2561.method_43470("§6Shop Menu");
            }
            @Override
            public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 menuPlayer) {
                return new MainMenuGui(syncId, playerInv);
            }
        });
    }
}
