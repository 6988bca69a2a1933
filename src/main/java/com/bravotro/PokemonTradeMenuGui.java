/*
 * Builds a three-row, 27-slot menu that serves as the hub for Pokémon trading: every slot first
 * gets a blank-named filler item, then seven slots get labelled button items. Clicks are routed by
 * slot index to the market, bid, listing-editing, server-shop and main-menu screens, each opened
 * after a call on the player. open() registers an anonymous factory that supplies the title and
 * builds a fresh instance per opening, so setup runs each time.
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

public class PokemonTradeMenuGui extends class_1707 {
    /**
     * Typed reference to the container handed to super, kept so setup can place items by slot.
     */
    private final class_1277 inv;

    public PokemonTradeMenuGui(int syncId, class_1661 playerInv) {
        super(class_3917.field_17326, syncId, playerInv, new class_1277(27), 3);
        // Retrieves the container super received, since the constructor argument is created inline
        // and has no other name.
        this.inv = (class_1277) this.method_7629();
        setup();
    }

    private void setup() {
        class_1799 filler = new class_1799(class_1802.field_8871);
        filler.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
        // Filler goes into every slot first; the button writes below then overwrite slots 1, 3, 5,
        // 7, 19, 22 and 25.
        for (int i = 0; i < 27; i++) inv.method_5447(i, filler);

        class_1799 pokeMarket = new class_1799(class_1802.field_8687);
        pokeMarket.method_57379(class_9334.field_49631, class_2561.method_43470("§a🏪 PokeMarket\n§7Browse Pokémon for sale at fixed prices"));
        inv.method_5447(1, pokeMarket);

        class_1799 bidMarket = new class_1799(class_1802.field_8695);
        bidMarket.method_57379(class_9334.field_49631, class_2561.method_43470("§6🔨 Bid Market\n§7Browse Pokémon up for bid"));
        inv.method_5447(3, bidMarket);

        class_1799 editListings = new class_1799(class_1802.field_8529);
        editListings.method_57379(class_9334.field_49631, class_2561.method_43470("§e📝 Edit Listings\n§7Add or remove your fixed price Pokémon"));
        inv.method_5447(5, editListings);

        class_1799 listBid = new class_1799(class_1802.field_8782);
        listBid.method_57379(class_9334.field_49631, class_2561.method_43470("§c➕ List for Bid\n§7Put your Pokémon up for bidding"));
        inv.method_5447(7, listBid);

        class_1799 editBid = new class_1799(class_1802.field_8407);
        editBid.method_57379(class_9334.field_49631, class_2561.method_43470("§b✏️ Edit Bid Listings\n§7View your active bids"));
        inv.method_5447(19, editBid);

        class_1799 serverShop = new class_1799(class_1802.field_8840);
        serverShop.method_57379(class_9334.field_49631, class_2561.method_43470("§d🏛️ Server Pokemon Shop\n§7Browse admin listed Pokémon"));
        inv.method_5447(25, serverShop);

        class_1799 back = new class_1799(class_1802.field_8077);
        back.method_57379(class_9334.field_49631, class_2561.method_43470("§cBack to Menu"));
        inv.method_5447(22, back);
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        class_3222 serverPlayer = (class_3222) player;
        // super is not called, so clicks on filler slots and on any slot outside these seven cases
        // do nothing.
        switch (slotIndex) {
            case 1 -> { serverPlayer.method_7346(); PokeMarketGui.open(serverPlayer, 0); }
            case 3 -> { serverPlayer.method_7346(); BidMarketGui.open(serverPlayer, 0); }
            case 5 -> { serverPlayer.method_7346(); EditPokemonListingsGui.open(serverPlayer); }
            case 7 -> { serverPlayer.method_7346(); ListForBidGui.open(serverPlayer); }
            case 19 -> { serverPlayer.method_7346(); EditBidListingsGui.open(serverPlayer); }
            // The server shop and both markets open at page 0.
            case 25 -> { serverPlayer.method_7346(); BravoTroGui.open(serverPlayer, 0); }
            case 22 -> { serverPlayer.method_7346(); MainMenuGui.open(serverPlayer); }
        }
    }

    @Override
    public boolean method_7597(class_1657 player) { return true; }

    public static void open(class_3222 player) {
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() { return class_2561.method_43470("§6Pokémon Trading"); }
            @Override
            public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 player) {
                // A new handler per opening, so each viewer gets their own container.
                return new PokemonTradeMenuGui(syncId, playerInv);
            }
        });
    }
}
