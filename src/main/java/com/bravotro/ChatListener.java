/*
 * Registers a chat hook that passes a player's message to ChatPriceSession.handle and withholds it
 * from chat while that player has a session; otherwise the message goes through.
 */
package com.bravotro;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;

public class ChatListener {

    public static void register() {
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, player, params) -> {
            String text = message.method_46291().getString();

            if (!ChatPriceSession.hasSession(player)) return true;

            ChatPriceSession.handle(player, text);
            return false;
        });
    }
}
