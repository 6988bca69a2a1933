/*
 * Builds the top gacha menu. Filler goes into all 27 slots, then items go to 10, 12, 14 and 22,
 * plus an admin item at 16 only when isAdmin is true. method_7593 dispatches on slotIndex. Slots
 * 10 and 12 open GachaListGui at 0 with true or false. Slot 14 starts a gacha name chat session
 * with no pool id and isServer false. Slot 16 does the same with isServer true, after checking
 * permission level 2 again, and slot 22 opens MainMenuGui. open works out isAdmin from the
 * player's level-2 check at the moment the menu is built.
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
 * The gacha menu, a 3-row, 27-slot chest menu. The slots 10, 12, 14, 16 and 22 used in setup must
 * match the switch in method_7593. Slot 16, creating a server gacha, needs permission level 2
 * both to be shown and to be used.
 */
public class GachaMenuGui extends class_1707 {
    private final class_1277 inv;
    /**
     * Fixed at construction; it only decides whether slot 16 gets the admin item, and method_7593
     * does not read it.
     */
    private final boolean isAdmin;

    public GachaMenuGui(int syncId, class_1661 playerInv, boolean isAdmin) {
        super(class_3917.field_17326, syncId, playerInv, new class_1277(27), 3);
        this.inv = (class_1277) method_7629();
        this.isAdmin = isAdmin;
        setup();
    }

    private void setup() {
        class_1799 filler = new class_1799(class_1802.field_8871);
        filler.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
        // Filled first, so for a non-admin slot 16 holds filler and nothing else.
        for (int i = 0; i < 27; i++) inv.method_5447(i, filler);

        class_1799 serverList = new class_1799(class_1802.field_8668);
        serverList.method_57379(class_9334.field_49631, class_2561.method_43470("§6🏛️ Server Gacha\n§7Pull from the server's gachas"));
        inv.method_5447(10, serverList);

        class_1799 playerList = new class_1799(class_1802.field_8575);
        playerList.method_57379(class_9334.field_49631, class_2561.method_43470("§e👤 Player Gacha\n§7Pull from players' gachas"));
        inv.method_5447(12, playerList);

        class_1799 create = new class_1799(class_1802.field_8529);
        create.method_57379(class_9334.field_49631, class_2561.method_43470("§a➕ Create Gacha\n§7Make your own gacha"));
        inv.method_5447(14, create);

        if (isAdmin) {
            class_1799 createServer = new class_1799(class_1802.field_8687);
            createServer.method_57379(class_9334.field_49631, class_2561.method_43470("§c➕ Create Server Gacha\n§7Admin only"));
            inv.method_5447(16, createServer);
        }

        class_1799 back = new class_1799(class_1802.field_8077);
        back.method_57379(class_9334.field_49631, class_2561.method_43470("§cBack"));
        inv.method_5447(22, back);
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        class_3222 serverPlayer = (class_3222) player;
        switch (slotIndex) {
            // The boolean picks the server list here and the player list at 12, matching the
            // labels set in setup; both lists start at 0.
            case 10 -> { serverPlayer.method_7346(); GachaListGui.open(serverPlayer, true, 0); }
            case 12 -> { serverPlayer.method_7346(); GachaListGui.open(serverPlayer, false, 0); }
            case 14 -> {
                serverPlayer.method_7346();
                serverPlayer.method_7353(Texts.info("§7Type a §ename §7for your gacha in chat, or §ccancel§7:"), false);
                // A null pool id, where GachaMakeGui passes an existing poolId; the false flag
                // differs from the true that slot 16 passes for a server gacha.
                ChatPriceSession.startGachaNameSession(serverPlayer, null, false);
            }
            case 16 -> {
                // Checked again here, since the slot holds filler for players without permission.
                if (!serverPlayer.method_5687(2)) return;
                serverPlayer.method_7346();
                serverPlayer.method_7353(Texts.info("§7Type a §ename §7for the server gacha in chat, or §ccancel§7:"), false);
                // Apart from the prompt text, the true flag is the only difference from slot 14.
                ChatPriceSession.startGachaNameSession(serverPlayer, null, true);
            }
            case 22 -> { serverPlayer.method_7346(); MainMenuGui.open(serverPlayer); }
        }
    }

    /**
     * Returns true for every player.
     */
    @Override public boolean method_7597(class_1657 player) { return true; }

    public static void open(class_3222 player) {
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() {
                return class_2561.method_43470("§6🎰 Gacha");
            }

            @Override
            public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 p) {
                // Evaluated in createMenu for the outer player, so the flag is that player's level
                // when the menu is built; p is not used.
                return new GachaMenuGui(syncId, playerInv, player.method_5687(2));
            }
        });
    }
}
