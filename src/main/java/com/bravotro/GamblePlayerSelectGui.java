/*
 * Lets the challenger pick opponents from a paged grid of player heads, then passes them to
 * GambleBetTypeGui. The list of other online players is taken once when the menu is built. setup
 * redraws all 54 slots from page and selected, and method_7593 changes those two fields and calls
 * setup again. In 1v1 mode a head click moves on at once; in multiplayer mode head clicks toggle
 * UUIDs in selected, and the confirm item sends every selected player.
 */
package com.bravotro;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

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

public class GamblePlayerSelectGui extends class_1707 {
    private final class_1277 inv;
    private final boolean isMultiplayer;
    /**
     * A snapshot without the challenger, in the order returned at construction. It is not
     * refreshed while the menu is open.
     */
    private final List<class_3222> onlinePlayers;
    /**
     * Kept by UUID, so a choice survives page changes.
     */
    private final Set<UUID> selected = new HashSet<>();
    private final class_3222 challenger;
    private int page = 0;
    /**
     * Slots 0 to 44 show heads, and the sixth row, 45 to 53, holds the controls.
     */
    private static final int PAGE_SIZE = 45;
    private static final int PREV_SLOT = 45;
    private static final int CONFIRM_SLOT = 49;
    private static final int NEXT_SLOT = 53;
    /**
     * Shares slot 45 with PREV_SLOT. On page 0 it holds Back; on later pages the Previous item
     * placed after it overwrites it, and the click handler picks the action by page.
     */
    private static final int BACK_SLOT = 45;

    public GamblePlayerSelectGui(int syncId, class_1661 playerInv, class_3222 challenger, boolean isMultiplayer) {
        super(class_3917.field_17327, syncId, playerInv, new class_1277(54), 6);
        this.inv = (class_1277) method_7629();
        this.challenger = challenger;
        this.isMultiplayer = isMultiplayer;
        this.onlinePlayers = buildPlayerList(challenger);
        setup();
    }

    private List<class_3222> buildPlayerList(class_3222 challenger) {
        List<class_3222> list = new ArrayList<>();
        for (class_3222 p : challenger.method_5682().method_3760().method_14571()) {
            if (!p.method_5667().equals(challenger.method_5667())) list.add(p);
        }
        return list;
    }

    private void setup() {
        // Every slot is overwritten first, so a page with fewer heads shows none left over from
        // the previous page.
        for (int i = 0; i < 54; i++) inv.method_5447(i, class_1799.field_8037);

        int start = page * PAGE_SIZE;
        // Example: with 50 other players, page 0 shows indexes 0 to 44. Page 1 starts at 45 and
        // stops at 49, filling slots 0 to 4.
        for (int i = 0; i < PAGE_SIZE && start + i < onlinePlayers.size(); i++) {
            class_3222 p = onlinePlayers.get(start + i);
            boolean isSelected = selected.contains(p.method_5667());
            class_1799 head = new class_1799(class_1802.field_8575);
            GameProfile profile = new GameProfile(p.method_5667(), p.method_7334().getName());
            head.method_57379(class_9334.field_49617, new class_9296(profile));
            head.method_57379(class_9334.field_49631, class_2561.method_43470(
                    (isSelected ? "§a✔ " : "§7") + p.method_7334().getName() +
                    (isSelected ? "\n§aSelected!" : "\n§7Click to select")));
            inv.method_5447(i, head);
        }

        // Bottom row fillers
        class_1799 filler = new class_1799(class_1802.field_8871);
        filler.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
        // Fills 45 through 53, and Back, Confirm and the page arrows then overwrite their own
        // slots.
        for (int i = PREV_SLOT; i <= NEXT_SLOT; i++) inv.method_5447(i, filler);

        // Back button
        class_1799 back = new class_1799(class_1802.field_8107);
        back.method_57379(class_9334.field_49631, class_2561.method_43470("§cBack"));
        inv.method_5447(BACK_SLOT, back);

        // Confirm button (only for multiplayer)
        if (isMultiplayer) {
            // With nothing selected the filler item is shown with a hint, and the click handler
            // also refuses an empty selection.
            class_1799 confirm = selected.isEmpty() ? new class_1799(class_1802.field_8871) :
                    new class_1799(class_1802.field_19049);
            confirm.method_57379(class_9334.field_49631, class_2561.method_43470(
                    selected.isEmpty() ? "§7Select players first" : "§aConfirm (" + selected.size() + " selected)"));
            inv.method_5447(CONFIRM_SLOT, confirm);
        }

        // Page nav
        if (page > 0) {
            class_1799 prev = new class_1799(class_1802.field_8107);
            prev.method_57379(class_9334.field_49631, class_2561.method_43470("§ePrevious Page"));
            inv.method_5447(PREV_SLOT, prev);
        }
        // Next appears only if another page holds players. With exactly 45 players, (0+1)*45 < 45
        // is false, so there is no Next.
        if ((page + 1) * PAGE_SIZE < onlinePlayers.size()) {
            class_1799 next = new class_1799(class_1802.field_8107);
            next.method_57379(class_9334.field_49631, class_2561.method_43470("§eNext Page"));
            inv.method_5447(NEXT_SLOT, next);
        }
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        class_3222 serverPlayer = (class_3222) player;
        // Negative indexes are dropped first. Otherwise, on page 0, slot -1 would give index -1,
        // pass the size check and make get throw.
        if (slotIndex < 0) return;

        // Slot 45 means Back on page 0 and Previous on later pages, matching what setup placed
        // there.
        if (slotIndex == BACK_SLOT && page == 0) {
            serverPlayer.method_7346();
            GambleMenuGui.open(serverPlayer);
            return;
        }
        if (slotIndex == BACK_SLOT && page > 0) {
            page--;
            setup();
            return;
        }
        // A click on slot 53 with no next page falls through and does nothing, since 53 is not
        // below PAGE_SIZE.
        if (slotIndex == NEXT_SLOT && (page + 1) * PAGE_SIZE < onlinePlayers.size()) {
            page++;
            setup();
            return;
        }
        // Also requires multiplayer mode, so in 1v1 slot 49 is a plain filler and does nothing.
        if (slotIndex == CONFIRM_SLOT && isMultiplayer && !selected.isEmpty()) {
            serverPlayer.method_7346();
            // Targets follow the snapshot order, not the order in which they were selected.
            List<class_3222> targets = new ArrayList<>();
            for (class_3222 p : onlinePlayers) {
                if (selected.contains(p.method_5667())) targets.add(p);
            }
            GambleBetTypeGui.open(serverPlayer, targets);
            return;
        }

        // Head slots map to the list by page: slot 3 on page 1 is index 48. Indexes past the end
        // belong to empty slots and are ignored.
        if (slotIndex < PAGE_SIZE) {
            int index = page * PAGE_SIZE + slotIndex;
            if (index < onlinePlayers.size()) {
                class_3222 target = onlinePlayers.get(index);
                if (isMultiplayer) {
                    // Toggle selection
                    if (selected.contains(target.method_5667())) {
                        selected.remove(target.method_5667());
                    } else {
                        selected.add(target.method_5667());
                    }
                    setup();
                } else {
                    // 1v1 — go straight to bet type
                    serverPlayer.method_7346();
                    GambleBetTypeGui.open(serverPlayer, List.of(target));
                }
            }
        }
    }

    @Override public boolean method_7597(class_1657 player) { return true; }

    /**
     * The title reflects the mode. createMenu takes the opening player as challenger, so the list
     * is built for whoever opens it.
     */
    public static void open(class_3222 player, boolean isMultiplayer) {
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() {
                return class_2561.method_43470(isMultiplayer ? "§6Select Players (click to toggle)" : "§6Select a Player");
            }

            @Override
            public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 p) {
                return new GamblePlayerSelectGui(syncId, playerInv, (class_3222) p, isMultiplayer);
            }
        });
    }
}
