/*
 * Mod entry point. On initialization it registers chat listeners, loads each manager's stored
 * data, and hooks server events. The join handler delivers stored notifications and pending
 * Pokémon. The end-of-tick handler counts ticks, processing expired bids once per interval and
 * ticking gamble sessions every 20 ticks. The command callback registers the player and admin
 * commands that open the menus or drive gamble sessions. All loading happens inside onInitialize,
 * before any server start or join handler can run.
 */
package com.bravotro;

import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2170;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PokeShopMod implements ModInitializer {

	public static final String MOD_ID = "bravotro";

	public static final Logger LOGGER = LoggerFactory.getLogger("BravoTro");

	/**
	 * A static counter shared across every tick of the server.
	 */
	private static int tickCounter = 0;
	/**
	 * 12000 ticks at the 20 ticks per second implied below is 600 seconds, or ten minutes between
	 * expired-bid checks.
	 */
	private static final int BID_CHECK_INTERVAL = 12000;

	@Override
	public void onInitialize() {
		LOGGER.info("BravoTro loaded.");

		// Register chat listeners
		ChatListener.register();

		// Load data
		ServerShopManager.load();
		NotificationManager.load();
		PokemonListingManager.load();
		// Loaded here, so the join handler's sendPending already sees entries that were saved
		// before a restart.
		PendingPokemonReturn.load();
		DiscordWebhook.load();
		GachaManager.load();

		// Recover any pending bets once the server has started
		ServerLifecycleEvents.SERVER_STARTED.register(server -> GambleSession.recoverPendingBets(server));

		// Join event — notifications + pending pokemon returns
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			class_3222 player = handler.field_14140;
			NotificationManager.sendPending(player);
			PendingPokemonReturn.sendPending(player, server);
		});

		ServerTickEvents.END_SERVER_TICK.register(server -> {
			tickCounter++;
			if (tickCounter >= BID_CHECK_INTERVAL) {
				// On reset, expired bids are processed on the server thread, the one that also
				// changes listings and balances.
				tickCounter = 0;
				PokemonListingManager.processExpiredBids(server);
			}
			// Tick gamble sessions every second (20 ticks)
			if (tickCounter % 20 == 0) {
				// The counter resets to 0 on tick 12000, and 0 % 20 == 0, so the gamble managers
				// also tick on the same tick that processes bids.
				GambleSession.tick(server);
				GambleCdManager.tick(server);
			}
		});

		// Commands
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

			dispatcher.register(class_2170.method_9247("shop").executes(ctx -> {
				class_3222 player = ctx.getSource().method_44023();
				MainMenuGui.open(player);
				return 1;
			}));

			// /pokeshopedit and /sps edit carry a requires check of method_9259(2); /shop, /nobid
			// and the gamble commands carry none.
			dispatcher.register(class_2170.method_9247("pokeshopedit")
				.requires(source -> source.method_9259(2))
				.executes(ctx -> {
					class_3222 player = ctx.getSource().method_44023();
					ShopGuiManager.openServerEditGui(player);
					return 1;
				}));

			dispatcher.register(class_2170.method_9247("nobid").executes(ctx -> {
				class_3222 player = ctx.getSource().method_44023();
				NoBidManager.toggle(player.method_5667());
				// The state is read after the toggle, so the message reports the new setting.
				boolean optedOut = NoBidManager.isOptedOut(player.method_5667());
				player.method_7353(optedOut ? Texts.info("Bid announcements §cOFF§7.") : Texts.info("Bid announcements §aON§7."), false);
				return 1;
			}));

			dispatcher.register(class_2170.method_9247("sps").requires(source -> source.method_9259(2))
				.then(class_2170.method_9247("edit")
					.executes(ctx -> {
						class_3222 player = ctx.getSource().method_44023();
						BravoTroEditGui.open(player);
						return 1;
					})));

			// /gambleaccept — accepts a pending CD gamble, otherwise a pokemon gamble session
			dispatcher.register(class_2170.method_9247("gambleaccept")
				.executes(ctx -> {
					class_3222 player = ctx.getSource().method_44023();
					// A pending CD gamble takes precedence; the Pokémon gamble session is accepted
					// only when there is none.
					if (GambleCdManager.hasPendingSession(player.method_5667())) {
						GambleCdManager.accept(player);
					} else {
						GambleSession.acceptPokemonSession(player);
					}
					return 1;
				}));

			// /gamedecline — declines a pending CD gamble, otherwise a pokemon gamble session
			dispatcher.register(class_2170.method_9247("gamedecline")
				.executes(ctx -> {
					class_3222 player = ctx.getSource().method_44023();
					if (GambleCdManager.hasPendingSession(player.method_5667())) {
						GambleCdManager.decline(player);
					} else {
						GambleSession.declinePokemonSession(player);
					}
					return 1;
				}));

			// /gamblecancel — cancel trade session
			dispatcher.register(class_2170.method_9247("gamblecancel")
				.executes(ctx -> {
					class_3222 player = ctx.getSource().method_44023();
					// A null session id means the player has no gamble session, which produces the
					// error message instead of a cancel.
					UUID sessionId = GambleSession.getPlayerSession(player.method_5667());
					if (sessionId != null) {
						GambleSession.cancelSession(player.method_5667(), sessionId, player.method_5682());
					} else {
						player.method_7353(Texts.error("No active gamble session."), false);
					}
					return 1;
				}));
		});
	}
}
