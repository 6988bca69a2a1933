package com.bravotro;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

/**
 * Handles sequential price prompting for a batch of items.
 * Queues the items up so the player gets a chat price prompt
 * for each one in order.
 */
public class PendingPriceQueue {

    // playerUUID -> queue of item stacks still to be priced
    private static final Map<UUID, Queue<class_1799>> QUEUES = new HashMap<>();
    // playerUUID -> shop owner name
    private static final Map<UUID, String> OWNERS = new HashMap<>();

    /**
     * Starts the price prompt queue for a player.
     * Immediately prompts for the first item.
     */
    public static void start(class_3222 player, String owner, List<class_1799> items) {
        // The list is copied into the player's queue. A second start for the same player, while
        // an earlier batch is still being priced, adds to the end of that queue.
        QUEUES.computeIfAbsent(player.method_5667(), k -> new LinkedList<>()).addAll(items);
        OWNERS.put(player.method_5667(), owner);
        promptNext(player);
    }

    public static void promptNext(class_3222 player) {
        Queue<class_1799> queue = QUEUES.get(player.method_5667());
        // A missing or empty queue ends the batch, and both maps are cleared together so they stay
        // in step.
        if (queue == null || queue.isEmpty()) {
            QUEUES.remove(player.method_5667());
            OWNERS.remove(player.method_5667());
            player.method_7353(Texts.success("All items added to your shop!"), false);
            return;
        }
        // The item is peeked, not polled. It stays at the head until advance or returnItem removes
        // it, so the prompt and the removal refer to the same stack.
        class_1799 next = queue.peek();
        String owner = OWNERS.get(player.method_5667());
        player.method_7353(Texts.info("Type the price for §e" + next.method_7947() + "x " + next.method_7909().method_7848().getString() + " §7(or type §ccancel §7to skip):"), false);
        ChatPriceSession.startPriceSessionQueued(player, owner, next);
    }

    /** Called when an item has been priced and added — move to next */
    public static void advance(class_3222 player) {
        Queue<class_1799> queue = QUEUES.get(player.method_5667());
        // If the player has no batch, there is no queue and the call does nothing.
        if (queue != null) {
            queue.poll(); // remove the one we just did
            promptNext(player);
        }
    }

    /** Called when an item is cancelled — return it to player and advance */
    public static void returnItem(class_3222 player) {
        Queue<class_1799> queue = QUEUES.get(player.method_5667());
        if (queue != null) {
            class_1799 stack = queue.poll();
            // When method_7394 returns false, the same stack is handed to method_7328, so a
            // skipped item still goes somewhere after leaving the queue.
            if (stack != null && !player.method_31548().method_7394(stack)) {
                player.method_7328(stack, false);
            }
            promptNext(player);
        }
    }
}
