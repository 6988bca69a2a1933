/*
 * Holds, per player UUID, the stacks still waiting for a server-shop price and walks through them
 * one at a time. promptNext shows the head stack and opens a chat price session for it without
 * removing it; advance drops the head once it has been handled, and returnItem drops it and gives
 * it back, each then prompting for the next. An empty or missing queue is cleared and reported as
 * finished.
 */
package com.bravotro;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

public class ServerPendingPriceQueue {
    private static final Map<UUID, Queue<class_1799>> QUEUES = new HashMap<>();

    public static void start(class_3222 player, List<class_1799> items) {
        // Items queued while an earlier batch is still being priced join the end of it.
        QUEUES.computeIfAbsent(player.method_5667(), k -> new LinkedList<>()).addAll(items);
        promptNext(player);
    }

    public static void promptNext(class_3222 player) {
        Queue<class_1799> queue = QUEUES.get(player.method_5667());
        if (queue == null || queue.isEmpty()) {
            QUEUES.remove(player.method_5667());
            player.method_7353(Texts.success("All items added to server shop!"), false);
            return;
        }
        // peek, not poll: the stack stays queued until advance or returnItem consumes it.
        class_1799 next = queue.peek();
        player.method_7353(Texts.info("Type the price for §e" + next.method_7947() + "x " + next.method_7909().method_7848().getString() + " §7in the server shop (or type §ccancel §7to skip):"), false);
        ChatPriceSession.startAdminPriceSessionQueued(player, next);
    }

    public static void advance(class_3222 player) {
        Queue<class_1799> queue = QUEUES.get(player.method_5667());
        if (queue != null) {
            queue.poll();
            promptNext(player);
        }
    }

    public static void returnItem(class_3222 player) {
        Queue<class_1799> queue = QUEUES.get(player.method_5667());
        if (queue != null) {
            class_1799 stack = queue.poll();
            // When the inventory insert reports failure, the stack is passed to method_7328
            // instead.
            if (stack != null && !player.method_31548().method_7394(stack)) {
                player.method_7328(stack, false);
            }
            promptNext(player);
        }
    }
}
