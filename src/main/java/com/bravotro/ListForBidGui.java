/*
 * Shows a six-row menu for choosing a party Pokémon to put up for bid: a warning in slot 13, a
 * divider across slots 27–35, one entry per occupied party position in slots 36–41, and a back
 * button in slot 53. Setup reads the owner's party once to draw the entries. A click on 36–41
 * reads the party again, closes the menu, sends a chat prompt and starts a ChatPriceSession
 * listing session for that party index. The back button returns to PokemonTradeMenuGui.
 */
package com.bravotro;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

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
 * GUI for listing a Pokémon for auction.
 * Clicked party slot → chat prompt for minimum bid.
 */
public class ListForBidGui extends class_1707 {

    /**
     * Last slot of the 54-slot grid; the click handler tests it before any range check.
     */
    private static final int BACK_SLOT = 53;
    /**
     * The container created in the constructor, kept with its concrete type so setup can write
     * slots directly.
     */
    private final class_1277 inv;

    public ListForBidGui(int syncId, class_1661 playerInv, class_3222 owner) {
        super(class_3917.field_17327, syncId, playerInv, new class_1277(54), 6);
        // The cast holds because the constructor always passes a new 54-slot instance of this same
        // type to super.
        this.inv = (class_1277) method_7629();
        setup(owner);
    }

    private void setup(class_3222 owner) {
        // Clears all 54 slots first, so any slot not set below, such as an empty party position,
        // stays blank.
        for (int i = 0; i < 54; i++) inv.method_5447(i, class_1799.field_8037);

        class_1799 divider = new class_1799(class_1802.field_8157);
        divider.method_57379(class_9334.field_49631,
                class_2561.method_43470("§7── Your Party — click to list for bid ──"));
        // One divider stack fills slots 27–35, and the click handler ignores that range.
        for (int i = 27; i < 36; i++) inv.method_5447(i, divider);

        class_1799 warning = new class_1799(class_1802.field_8077);
        warning.method_57379(class_9334.field_49631,
                class_2561.method_43470("§c⚠ Once listed for bid you CANNOT take it back!\n§7If nobody bids in 24h it will return automatically."));
        inv.method_5447(13, warning);

        // A failure reading the party is only logged and leaves the party row blank; the back
        // button is still placed because it comes after the catch.
        try {
            PartyStore party = Cobblemon.INSTANCE.getStorage().getParty(owner);
            // Party index i goes to slot 36 + i, e.g. index 2 to slot 38; the click handler
            // reverses this with slotIndex − 36.
            for (int i = 0; i < 6; i++) {
                Pokemon pokemon = party.get(i);
                if (pokemon == null) continue;
                class_1799 stack = new class_1799(class_1802.field_8574);
                stack.method_57379(class_9334.field_49631, class_2561.method_43470(
                        "§e" + pokemon.getSpecies().getName()
                        + " §7Lv." + pokemon.getLevel()
                        + (pokemon.getShiny() ? " §6✨" : "")
                        + "\n§6Click to list for bid\n§c⚠ Cannot be taken back!"));
                inv.method_5447(36 + i, stack);
            }
        } catch (Exception e) {
            PokeShopMod.LOGGER.error("Failed to load party for bid listing", e);
        }

        class_1799 back = new class_1799(class_1802.field_8077);
        back.method_57379(class_9334.field_49631, class_2561.method_43470("§cBack"));
        inv.method_5447(BACK_SLOT, back);
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        class_3222 serverPlayer = (class_3222) player;
        // Negative slot indexes get no action.
        if (slotIndex < 0) return;

        if (slotIndex == BACK_SLOT) {
            serverPlayer.method_7346();
            PokemonTradeMenuGui.open(serverPlayer);
            return;
        }

        if (slotIndex >= 27 && slotIndex < 36) return;

        // Only slots 36–41 act as party picks; every other slot, including the warning in 13, does
        // nothing.
        if (slotIndex >= 36 && slotIndex <= 41) {
            int partySlot = slotIndex - 36;
            try {
                // The party is read again rather than taken from what setup drew, so the listing
                // uses whatever sits at that index now; an empty index returns without closing the
                // menu.
                PartyStore party = Cobblemon.INSTANCE.getStorage().getParty(serverPlayer);
                Pokemon pokemon = party.get(partySlot);
                if (pokemon == null) return;

                serverPlayer.method_7346();
                serverPlayer.method_7353(Texts.info(
                        "Type the §6minimum bid price §7for §e"
                        + pokemon.getSpecies().getName()
                        + " §7in chat:"), false);
                // The session receives the party index, not the Pokémon object; the menu is
                // already closed and the prompt sent.
                ChatPriceSession.startPokeListingSession(serverPlayer, partySlot, true);
            } catch (Exception e) {
                // Errors here are reported to the player in chat rather than logged.
                serverPlayer.method_7353(Texts.error("Failed to read party."), false);
            }
        }
    }

    @Override
    public boolean method_7597(class_1657 player) { return true; }

    public static void open(class_3222 player) {
        // Each call builds a new ListForBidGui through the anonymous factory, so the party is read
        // afresh every time the menu opens.
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() {
                return class_2561.method_43470("§c➕ List for Bid");
            }
            @Override
            public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 menuPlayer) {
                return new ListForBidGui(syncId, playerInv, (class_3222) menuPlayer);
            }
        });
    }
}
