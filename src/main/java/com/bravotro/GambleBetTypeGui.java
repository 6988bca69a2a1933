/*
 * Three-row chest menu where a challenger picks how to bet against an already chosen list of
 * target players. Slot 11 starts a chat session for a CobbleDollars amount, slot 15 starts a
 * Pokémon bet session, and slot 22 returns to the gamble menu. Every other slot holds filler. The
 * targets list is fixed when the menu opens and is passed unchanged to whichever session is
 * chosen.
 */
package com.bravotro;

import java.util.List;
import java.util.stream.Collectors;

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

public class GambleBetTypeGui extends class_1707 {

    private final class_1277 inv;
    private final class_3222 challenger;
    /**
     * Opponents chosen before this menu opened; their profile names appear in both option
     * tooltips.
     */
    private final List<class_3222> targets;

    public GambleBetTypeGui(int syncId, class_1661 playerInv, class_3222 challenger, List<class_3222> targets) {
        super(class_3917.field_17326, syncId, playerInv, new class_1277(27), 3);
        this.inv         = (class_1277) method_7629();
        this.challenger  = challenger;
        this.targets     = targets;
        setup();
    }

    private void setup() {
        class_1799 filler = new class_1799(class_1802.field_8871);
        filler.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
        // All 27 slots get filler first, so the three options only overwrite their own slots.
        for (int i = 0; i < 27; i++) inv.method_5447(i, filler);

        // Two targets produce a single string such as "A, B".
        String targetNames = targets.stream()
                .map(p -> p.method_7334().getName())
                .collect(Collectors.joining(", "));

        // CD option
        class_1799 cdBet = new class_1799(class_1802.field_8695);
        cdBet.method_57379(class_9334.field_49631, class_2561.method_43470(
                "§6💰 CobbleDollars Bet\n§7Bet CD against: §e" + targetNames));
        inv.method_5447(11, cdBet);

        // Pokémon option
        class_1799 pokeBet = new class_1799(class_1802.field_8803);
        pokeBet.method_57379(class_9334.field_49631, class_2561.method_43470(
                "§d🎯 Pokémon Bet\n§7Bet Pokémon against: §e" + targetNames));
        inv.method_5447(15, pokeBet);

        // Back
        class_1799 back = new class_1799(class_1802.field_8077);
        back.method_57379(class_9334.field_49631, class_2561.method_43470("§cBack"));
        inv.method_5447(22, back);
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        class_3222 serverPlayer = (class_3222) player;
        // Only the three option slots react. Filler, player-inventory and outside clicks fall
        // through with nothing done, and since super is not called, no item moves.
        switch (slotIndex) {
            case 11 -> {
                // Each choice closes this menu before its next step begins.
                serverPlayer.method_7346();
                serverPlayer.method_7353(Texts.info(
                        "§7Type the amount of §6CD §7you want to bet:"), false);
                ChatPriceSession.startGambleCdSession(serverPlayer, targets);
            }
            case 15 -> {
                serverPlayer.method_7346();
                GambleSession.createPokemonSession(serverPlayer, targets);
            }
            case 22 -> {
                serverPlayer.method_7346();
                GambleMenuGui.open(serverPlayer);
            }
        }
    }

    @Override
    public boolean method_7597(class_1657 player) { return true; }

    public static void open(class_3222 challenger, List<class_3222> targets) {
        // The factory captures targets, so the menu built for the challenger receives the same
        // list.
        challenger.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() {
                return class_2561.method_43470("§6Choose Bet Type");
            }
            @Override
            public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 p) {
                return new GambleBetTypeGui(syncId, playerInv, (class_3222) p, targets);
            }
        });
    }
}
