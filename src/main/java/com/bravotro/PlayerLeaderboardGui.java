/*
 * Builds a paged, 54-slot screen that ranks players by balance. Online players are gathered first
 * from the server's player list, and offline ones from the JSON files in the world's
 * cobbledollarsplayerdata folder. The constructor rebuilds the entry list on every open, then
 * setup puts player heads in slots 0–44 and filler and navigation in the bottom row. method_7593
 * maps a clicked slot back to an entry as page*45+slot, so it relies on the same entry order that
 * setup used. Page changes go through open, which builds a new screen and a new list.
 */
package com.bravotro;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.File;
import java.io.FileReader;
import java.math.BigInteger;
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
import net.minecraft.class_5218;
import net.minecraft.class_9296;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public class PlayerLeaderboardGui extends class_1707 {

	/**
	 * Slots 0–44 hold entries and slots 45–53 form the bottom row; Back sits in its middle at 49.
	 */
	private static final int PAGE_SIZE = 45;
	private static final int PREV_SLOT = 45;
	private static final int BACK_SLOT = 49;
	private static final int NEXT_SLOT = 53;

	private final int page;
	private final List<PlayerEntry> entries;
	private final class_1277 inv;

	private static class PlayerEntry {
		String name;
		UUID uuid;
		BigInteger balance;
		int itemsListed;
		boolean online;

		PlayerEntry(String name, UUID uuid, BigInteger balance, int itemsListed, boolean online) {
			this.name = name;
			this.uuid = uuid;
			// A null balance is stored as zero, so sorting and the "Balance" line always have a
			// number to work with.
			this.balance = balance != null ? balance : BigInteger.ZERO;
			this.itemsListed = itemsListed;
			this.online = online;
		}
	}

	public PlayerLeaderboardGui(int syncId, class_1661 playerInv, int page, MinecraftServer server) {
		super(class_3917.field_17327, syncId, playerInv, new class_1277(54), 6);
		this.page = page;
		this.entries = buildEntries(server);
		this.inv = (class_1277) method_7629();
		// setup reads entries and inv, so it has to run after both are assigned.
		setup();
	}

	private List<PlayerEntry> buildEntries(MinecraftServer server) {
		List<PlayerEntry> list = new ArrayList<>();
		// Holds every UUID already listed, so that a player found online is skipped when their
		// data file turns up in the offline scan.
		Set<UUID> added = new HashSet<>();

		// Online players first
		try {
			for (class_3222 p : server.method_3760().method_14571()) {
				try {
					BigInteger balance = CobbleDollarsHook.getBalance(p);
					// Shops are looked up by lowercased name, the same key used for offline
					// players below.
					int itemsListed = ShopManager.getShop(p.method_7334().getName().toLowerCase()).size();
					list.add(new PlayerEntry(p.method_7334().getName(), p.method_5667(), balance, itemsListed, true));
					added.add(p.method_5667());
				} catch (Exception e) {
					// If the balance or shop lookup fails, the online player is still listed, with
					// zero balance and zero items.
					list.add(new PlayerEntry(p.method_7334().getName(), p.method_5667(), BigInteger.ZERO, 0, true));
					added.add(p.method_5667());
				}
			}
		} catch (Exception e) {
			PokeShopMod.LOGGER.error("Failed to load online players", e);
		}

		// Offline players from CobbleDollars data folder
		try {
			File dataDir = server.method_27050(class_5218.field_24188).resolve("cobbledollarsplayerdata").toFile();
			if (dataDir.exists() && dataDir.listFiles() != null) {
				for (File file : dataDir.listFiles()) {
					try {
						if (!file.getName().endsWith(".json")) continue;
						// The file name without ".json" has to parse as a UUID. Otherwise
						// fromString throws and the inner catch skips the file.
						String uuidStr = file.getName().replace(".json", "");
						UUID uuid = UUID.fromString(uuidStr);
						if (added.contains(uuid)) continue;
						added.add(uuid);

						BigInteger balance = BigInteger.ZERO;
						// When the file has no "name" field, the UUID string is used as the
						// display name and as the shop key.
						String playerName = uuidStr;

						// Try to read balance and name from file
						try (FileReader reader = new FileReader(file)) {
							JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
							// "cobbledollars" is read as a JSON number and takes precedence;
							// "cobbleDollars" is read as a string and parsed into a BigInteger.
							if (obj.has("cobbledollars"))
								balance = BigInteger.valueOf(obj.get("cobbledollars").getAsLong());
							else if (obj.has("cobbleDollars"))
								balance = new BigInteger(obj.get("cobbleDollars").getAsString());
							if (obj.has("name"))
								playerName = obj.get("name").getAsString();
						}

						int itemsListed = ShopManager.getShop(playerName.toLowerCase()).size();
						list.add(new PlayerEntry(playerName, uuid, balance, itemsListed, false));
					} catch (Exception ignored) {}
				}
			}
		} catch (Exception e) {
			PokeShopMod.LOGGER.error("Failed to load offline players", e);
		}

		// Sorts highest balance first. List.sort is stable, so at equal balances online players
		// stay ahead of offline ones.
		list.sort((a, b) -> {
			if (a.balance == null && b.balance == null) return 0;
			if (a.balance == null) return 1;
			if (b.balance == null) return -1;
			return b.balance.compareTo(a.balance);
		});

		return list;
	}

	private void setup() {
		for (int i = 0; i < 54; i++) inv.method_5447(i, class_1799.field_8037);

		// Empty state
		if (entries.isEmpty()) {
			class_1799 empty = new class_1799(class_1802.field_8077);
			empty.method_57379(class_9334.field_49631, class_2561.method_43470("§7No players found."));
			// With no entries, slot 22, in the middle of the top five rows, holds the notice.
			inv.method_5447(22, empty);
		}

		// On page 1, start is 45, so slot 0 shows entry 45 with rank 46, and the loop stops early
		// at the end of the list.
		int start = page * PAGE_SIZE;
		for (int i = 0; i < PAGE_SIZE; i++) {
			int idx = start + i;
			if (idx >= entries.size()) break;
			PlayerEntry entry = entries.get(idx);
			int rank = idx + 1;

			class_1799 head = new class_1799(class_1802.field_8575);
			GameProfile profile = new GameProfile(entry.uuid, entry.name);
			head.method_57379(class_9334.field_49617, new class_9296(profile));
			head.method_57379(class_9334.field_49631, class_2561.method_43470(
				"§e#" + rank + " " + entry.name + (entry.online ? " §a[Online]" : " §7[Offline]") + "\n" +
				"§7Balance: §b" + entry.balance + " CD\n" +
				"§7Items listed: §a" + entry.itemsListed + "\n" +
				"§aClick to browse shop"
			));
			inv.method_5447(i, head);
		}

		// Filler
		class_1799 filler = new class_1799(class_1802.field_8871);
		filler.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
		// The whole bottom row gets filler first; Back, Previous and Next then overwrite their own
		// slots.
		for (int i = PREV_SLOT; i <= NEXT_SLOT; i++) inv.method_5447(i, filler);

		// Back button
		class_1799 back = new class_1799(class_1802.field_8077);
		back.method_57379(class_9334.field_49631, class_2561.method_43470("§cBack to Menu"));
		inv.method_5447(BACK_SLOT, back);

		if (page > 0) {
			class_1799 prev = new class_1799(class_1802.field_8107);
			prev.method_57379(class_9334.field_49631, class_2561.method_43470("§ePrevious Page"));
			inv.method_5447(PREV_SLOT, prev);
		}
		// Next appears only while later entries exist. With 90 entries, page 0 shows it (45 < 90),
		// but page 1 does not (90 < 90 is false).
		if ((page + 1) * PAGE_SIZE < entries.size()) {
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
			MainMenuGui.open(serverPlayer);
			return;
		}
		// On page 0 a click on PREV_SLOT falls through, and since 45 is not below PAGE_SIZE
		// nothing happens; Next behaves the same way.
		if (slotIndex == PREV_SLOT && page > 0) {
			serverPlayer.method_7346();
			open(serverPlayer, page - 1);
			return;
		}
		if (slotIndex == NEXT_SLOT && (page + 1) * PAGE_SIZE < entries.size()) {
			serverPlayer.method_7346();
			open(serverPlayer, page + 1);
			return;
		}

		if (slotIndex < PAGE_SIZE) {
			// The index is resolved against the list built when this screen opened, matching what
			// setup displayed.
			int idx = (page * PAGE_SIZE) + slotIndex;
			if (idx >= entries.size()) return;
			PlayerEntry entry = entries.get(idx);
			serverPlayer.method_7346();
			// Opens page 0 of the clicked player's shop by their display name, which is the UUID
			// string for an offline file without a name.
			ShopGuiManager.openBuyGui(serverPlayer, entry.name, 0);
		}
	}

	@Override
	public boolean method_7597(class_1657 player) { return true; }

	public static void open(class_3222 player, int page) {
		player.method_17355(new class_3908() {
			@Override
			public class_2561 method_5476() {
				// Titles show 1-based page numbers, so page 0 reads "Page 1".
				return class_2561.method_43470("§6Players & Leaderboard — Page " + (page + 1));
			}
			@Override
			public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 p) {
				// Each open builds a new screen, so the rankings are recomputed from the server of
				// the player who opened it.
				return new PlayerLeaderboardGui(syncId, playerInv, page, player.method_5682());
			}
		});
	}
}
