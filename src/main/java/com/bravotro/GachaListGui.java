/*
 * Shows a paged, 54-slot, six-row menu of gacha pools, with either the server list or the player
 * list from GachaManager, up to 45 pools per page in the top five rows and navigation in the
 * bottom row. The constructor fetches the list once and setup fills every slot from it. The click
 * handler repeats the same page arithmetic, so both must agree on PAGE_SIZE. A click on a pool
 * opens GachaMakeGui for its owner or an admin, and otherwise pulls from the pool and reports the
 * result. Changing page reopens a fresh menu through open instead of redrawing this one.
 */
package com.bravotro;

import com.mojang.authlib.GameProfile;

import java.util.List;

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
import net.minecraft.class_9296;
import net.minecraft.class_9334;

public class GachaListGui extends class_1707 {

    /**
     * Pools per page, which is also the index of the first nav slot: the sixth row of nine begins
     * at 45.
     */
    private static final int PAGE_SIZE = 45;
    private static final int PREV_SLOT = 45;
    /**
     * Slot 49 is the middle of the nav row 45 to 53.
     */
    private static final int BACK_SLOT = 49;
    private static final int NEXT_SLOT = 53;

    private final class_1277 inv;
    private final boolean isServer;
    /**
     * Zero-based page index; the title shows page + 1.
     */
    private final int page;
    /**
     * Fetched once in the constructor; setup and the click handler both index into this list.
     */
    private final List<GachaPool> pools;
    private final class_3222 viewer;
    public GachaListGui(int syncId, class_1661 playerInv,
                         class_3222 viewer, boolean isServer, int page) {
        // 54 slots in 6 rows are PAGE_SIZE pool slots plus one nav row of 9.
        super(class_3917.field_17327, syncId, playerInv, new class_1277(54), 6);
        this.inv = (class_1277) this.method_7629();
        this.viewer = viewer;
        this.isServer = isServer;
        this.page = page;
        this.pools = isServer ?
            GachaManager.getServerPools() : GachaManager.getPlayerPools();
        // setup reads viewer, page and pools, so it must run after they are assigned.
        setup();
    }

    private void setup() {
        // Every slot starts empty, so slots past the last pool on a partial page stay blank.
        for (int i = 0; i < 54; i++) inv.method_5447(i, class_1799.field_8037);

        // With 100 pools, page 2 starts at 90 and the loop stops after 10 icons, at index 99.
        int start = page * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE && (start + i) < pools.size(); i++) {
            GachaPool pool = pools.get(start + i);
            class_1799 icon;
            if (isServer) {
                icon = new class_1799(class_1802.field_8668);
            } else {
                icon = new class_1799(class_1802.field_8575);
                GameProfile profile = new GameProfile(
                    pool.ownerUUID, pool.ownerName);
                icon.method_57379(class_9334.field_49617,
                    new class_9296(profile));
            }
            // Ownership counts only on player pools and admin rights only on server pools, so an
            // admin gets no edit hint on a player's pool.
            boolean isOwner = !pool.isServer &&
                pool.ownerUUID.equals(viewer.method_5667());
            boolean isAdmin = pool.isServer && viewer.method_5687(2);
            String tooltip = pool.buildTooltip();
            if (isOwner || isAdmin)
                tooltip += "\n§e✏ Click to edit";
            icon.method_57379(class_9334.field_49631, class_2561.method_43470(tooltip));
            inv.method_5447(i, icon);
        }

        // This shows only when the whole list is empty, not on a page past the end.
        if (pools.isEmpty()) {
            class_1799 empty = new class_1799(class_1802.field_8077);
            empty.method_57379(class_9334.field_49631, class_2561.method_43470("§7No gacha pools available."));
            inv.method_5447(22, empty);
        }

        // Nav
        class_1799 filler = new class_1799(class_1802.field_8871);
        filler.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
        // Filler covers 45 to 53 first; the back, previous and next items then overwrite their own
        // slots.
        for (int i = PREV_SLOT; i <= NEXT_SLOT; i++) inv.method_5447(i, filler);

        class_1799 back = new class_1799(class_1802.field_8077);
        back.method_57379(class_9334.field_49631, class_2561.method_43470("§cBack"));
        inv.method_5447(BACK_SLOT, back);

        if (page > 0) {
            class_1799 prev = new class_1799(class_1802.field_8107);
            prev.method_57379(class_9334.field_49631, class_2561.method_43470("§ePrevious Page"));
            inv.method_5447(PREV_SLOT, prev);
        }
        // Next appears only if pools remain past this page: with 90 pools, page 1 gives 90 < 90,
        // so there is no next button.
        if ((page + 1) * PAGE_SIZE < pools.size()) {
            class_1799 next = new class_1799(class_1802.field_8107);
            next.method_57379(class_9334.field_49631, class_2561.method_43470("§eNext Page"));
            inv.method_5447(NEXT_SLOT, next);
        }
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        class_3222 serverPlayer = (class_3222) player;
        // Negative slot indices are ignored.
        if (slotIndex < 0) return;

        if (slotIndex == BACK_SLOT) {
            serverPlayer.method_7346();
            GachaMenuGui.open(serverPlayer);
            return;
        }
        // On page 0 slot 45 holds only filler; the click falls through and, since 45 is not below
        // PAGE_SIZE, does nothing.
        if (slotIndex == PREV_SLOT && page > 0) {
            serverPlayer.method_7346();
            open(serverPlayer, isServer, page - 1);
            return;
        }
        if (slotIndex == NEXT_SLOT && (page + 1) * PAGE_SIZE < pools.size()) {
            serverPlayer.method_7346();
            open(serverPlayer, isServer, page + 1);
            return;
        }

        if (slotIndex < PAGE_SIZE) {
            // Page 1, slot 3 maps to pool 48.
            int absIdx = page * PAGE_SIZE + slotIndex;
            // Blank slots on a partial last page do nothing.
            if (absIdx >= pools.size()) return;
            GachaPool pool = pools.get(absIdx);
            boolean isOwner = !pool.isServer &&
                pool.ownerUUID.equals(serverPlayer.method_5667());
            boolean isAdmin = pool.isServer &&
                serverPlayer.method_5687(2);

            // Owners and admins edit the pool instead of pulling
            if (isOwner || isAdmin) {
                serverPlayer.method_7346();
                GachaMakeGui.open(serverPlayer, pool, pool.isServer);
                return;
            }
            serverPlayer.method_7346();
            GachaManager.PullResult result = GachaManager.pull(serverPlayer, pool.poolId, serverPlayer.method_5682());
            if (!result.success) {
                serverPlayer.method_7353(Texts.error(result.message), false);
            } else {
                serverPlayer.method_7353(Texts.success(result.message), false);
                // Global announcement for rare items
                if (result.reward != null && result.reward.chance <= 10.0) {
                    for (class_3222 p : serverPlayer.method_5682()
                            .method_3760().method_14571()) {
                        p.method_7353(Texts.info("§6[Gacha] §e"
                            + serverPlayer.method_7334().getName()
                            + " §7got §d" + result.reward.getDisplayName()
                            + " §7from §6" + pool.name + "§7!"), false);
                    }
                }
            }
        }
    }

    @Override
    public boolean method_7597(class_1657 player) { return true; }

    /**
     * The anonymous factory captures isServer and page; each call builds a new GachaListGui from
     * the syncId and player it is given.
     */
    public static void open(class_3222 player, boolean isServer, int page) {
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() {
                return class_2561.method_43470(isServer ?
                    "§6\ud83c\udfdb\ufe0f Server Gacha — Page " + (page + 1) :
                    "§e\ud83d\udc64 Player Gacha — Page " + (page + 1));
            }
            @Override
            public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 p) {
                return new GachaListGui(syncId, playerInv, (class_3222) p, isServer, page);
            }
        });
    }
}
