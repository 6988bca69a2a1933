/*
 * Builds an editor menu for one GachaPool. Filler goes into all 27 slots, then the name, price,
 * rewards, summary and back items overwrite slots 10, 12, 14, 16 and 22. method_7593 dispatches on
 * slotIndex. Slots 10 and 12 hand the pool's poolId and the isServer flag to a ChatPriceSession,
 * so a later chat message supplies the new name or price. Slot 14 opens GachaRewardEditGui for the
 * same poolId, and slot 22 goes back to GachaMenuGui. open builds a fresh instance, titled with
 * the pool's name, on every call.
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
 * The gacha pool editor, a 3-row, 27-slot chest menu. The slots 10, 12, 14, 16 and 22 used in
 * setup must match the switch in method_7593.
 */
public class GachaMakeGui extends class_1707 {
    private final class_1277 inv;
    private final GachaPool pool;
    /**
     * Passed on to the chat sessions as given; it is not read from pool.isServer.
     */
    private final boolean isServer;

    public GachaMakeGui(int syncId, class_1661 playerInv, GachaPool pool, boolean isServer) {
        // The 27 slots here, the row count 3 and the loop bound in setup must agree.
        super(class_3917.field_17326, syncId, playerInv, new class_1277(27), 3);
        this.inv = (class_1277) method_7629();
        this.pool = pool;
        this.isServer = isServer;
        // setup runs only here, so the labels show the pool as it was when the menu was built; a
        // changed name or price appears only in a newly opened menu.
        setup();
    }

    private void setup() {
        class_1799 filler = new class_1799(class_1802.field_8871);
        filler.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
        // Filler goes in first; the items below overwrite their own slots, and every other slot
        // keeps the filler.
        for (int i = 0; i < 27; i++) inv.method_5447(i, filler);

        class_1799 name = new class_1799(class_1802.field_8529);
        name.method_57379(class_9334.field_49631, class_2561.method_43470(
                "§e📝 Set Name\n§7Current: §f" + pool.name + "\n§7Click to type a new name"));
        inv.method_5447(10, name);

        class_1799 price = new class_1799(class_1802.field_8695);
        price.method_57379(class_9334.field_49631, class_2561.method_43470(
                "§6💰 Set Price\n§7Current: §b" + pool.cost + " CD\n§7Click to type a new price"));
        inv.method_5447(12, price);

        class_1799 rewards = new class_1799(class_1802.field_8668);
        rewards.method_57379(class_9334.field_49631, class_2561.method_43470(
                "§a🎁 Edit Rewards\n§7Add or remove rewards"));
        inv.method_5447(14, rewards);

        class_1799 info = new class_1799(class_1802.field_8407);
        // buildTooltip gives the cost, the owner for a non-server pool, each entry's chance to one
        // decimal and the remaining chance of nothing.
        info.method_57379(class_9334.field_49631, class_2561.method_43470(pool.buildTooltip()));
        inv.method_5447(16, info);

        class_1799 back = new class_1799(class_1802.field_8077);
        back.method_57379(class_9334.field_49631, class_2561.method_43470("§cBack"));
        inv.method_5447(22, back);
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        // The cast throws ClassCastException for a player object that is not a class_3222.
        class_3222 serverPlayer = (class_3222) player;
        // Clicks on any other slot, the info item included, do nothing.
        switch (slotIndex) {
            case 10 -> {
                serverPlayer.method_7346();
                serverPlayer.method_7353(Texts.info("§7Type the new §egacha name §7in chat, or §ccancel§7:"), false);
                // The session gets only the poolId, not this GachaPool object, plus the isServer
                // flag from the constructor.
                ChatPriceSession.startGachaNameSession(serverPlayer, pool.poolId, isServer);
            }
            case 12 -> {
                serverPlayer.method_7346();
                serverPlayer.method_7353(Texts.info("§7Type the §bprice in CD §7for one pull:"), false);
                ChatPriceSession.startGachaPriceSession(serverPlayer, pool.poolId, isServer);
            }
            // The reward editor gets the poolId alone; isServer is not passed on.
            case 14 -> { serverPlayer.method_7346(); GachaRewardEditGui.open(serverPlayer, pool.poolId); }
            case 22 -> { serverPlayer.method_7346(); GachaMenuGui.open(serverPlayer); }
        }
    }

    /**
     * Returns true for every player.
     */
    @Override public boolean method_7597(class_1657 player) { return true; }

    public static void open(class_3222 player, GachaPool pool, boolean isServer) {
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() {
                return class_2561.method_43470("§6🎰 Edit Gacha: " + pool.name);
            }

            @Override
            public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 p) {
                return new GachaMakeGui(syncId, playerInv, pool, isServer);
            }
        });
    }
}
