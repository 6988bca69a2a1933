/*
 * Shows a three-row menu with two gamble modes and a Back item, and turns clicks on those slots
 * into opening the next menu. setup fills all 27 slots with a blank-named filler and then places
 * the items at 11, 15 and 22. method_7593 closes the current screen before opening the one for the
 * clicked slot, and open builds a fresh instance for each viewer.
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

public class GambleMenuGui extends class_1707 {
    /**
     * Field initializers run after the super constructor returns and before setup is called, so
     * inv already holds the container passed to super when setup writes to it.
     */
    private final class_1277 inv = (class_1277) method_7629();

    public GambleMenuGui(int syncId, class_1661 playerInv) {
        super(class_3917.field_17326, syncId, playerInv, new class_1277(27), 3);
        setup();
    }

    private void setup() {
        class_1799 filler = new class_1799(class_1802.field_8871);
        filler.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
        // One filler stack goes into all 27 slots, and the three items then overwrite 11, 15 and
        // 22.
        for (int i = 0; i < 27; i++) inv.method_5447(i, filler);

        // Coin Flip
        class_1799 coinFlip = new class_1799(class_1802.field_8695);
        coinFlip.method_57379(class_9334.field_49631, class_2561.method_43470(
                "§6🪙 Coin Flip\n§71v1 bet against another player\n§7Choose CD or Pokémon bet"));
        inv.method_5447(11, coinFlip);

        // Multiplayer Coin Flip
        class_1799 multiFlip = new class_1799(class_1802.field_8494);
        multiFlip.method_57379(class_9334.field_49631, class_2561.method_43470(
                "§e🎲 Multiplayer Coin Flip\n§7Bet against multiple players\n§7Winner takes everything"));
        inv.method_5447(15, multiFlip);

        // Back
        class_1799 back = new class_1799(class_1802.field_8077);
        back.method_57379(class_9334.field_49631, class_2561.method_43470("§cBack"));
        inv.method_5447(22, back);
    }

    /**
     * Slot 11 opens player selection for 1v1 (false), 15 opens it for several players (true), and
     * 22 returns to MainMenuGui. Any other slot, filler included, does nothing, and super is not
     * called.
     */
    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        class_3222 serverPlayer = (class_3222) player;
        switch (slotIndex) {
            case 11 -> {
                serverPlayer.method_7346();
                GamblePlayerSelectGui.open(serverPlayer, false);
            }
            case 15 -> {
                serverPlayer.method_7346();
                GamblePlayerSelectGui.open(serverPlayer, true);
            }
            case 22 -> { serverPlayer.method_7346(); MainMenuGui.open(serverPlayer); }
        }
    }

    @Override public boolean method_7597(class_1657 player) { return true; }

    /**
     * Each call creates a new GambleMenuGui through createMenu, so the layout is rebuilt on every
     * opening.
     */
    public static void open(class_3222 player) {
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() {
                return class_2561.method_43470("§6🎰 Gamble");
            }

            @Override
            public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 p) {
                return new GambleMenuGui(syncId, playerInv);
            }
        });
    }
}
