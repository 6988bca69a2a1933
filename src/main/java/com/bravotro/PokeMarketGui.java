/*
 * Shows the listings from PokemonListingManager.getFixedListings on a paged, 54-slot screen, 45
 * per page, with navigation in the bottom row, and runs a purchase when a listing slot is clicked.
 * A purchase first checks that the listing still exists, that the buyer is not the seller and that
 * the balance covers the price. It then withdraws from the buyer, pays the seller (online or
 * offline), gives the Pokémon data to the buyer, removes the listing, and reopens the same page so
 * that it shows the current listings. The slot-to-listing mapping page*45+slot relies on the list
 * captured in the constructor.
 */
package com.bravotro;

import java.math.BigInteger;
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
import net.minecraft.class_9334;

public class PokeMarketGui extends class_1707 {

	private static final int PAGE_SIZE = 45;
	private static final int PREV_SLOT = 45;
	private static final int BACK_SLOT = 49;
	private static final int NEXT_SLOT = 53;

	private final int page;
	private final List<PokemonListing> listings;
	private final class_1277 inv;

	public PokeMarketGui(int syncId, class_1661 playerInv, int page) {
		super(class_3917.field_17327, syncId, playerInv, new class_1277(54), 6);
		this.page = page;
		// The listing list is fetched once per open, so setup and clicks both index the same list.
		this.listings = PokemonListingManager.getFixedListings();
		this.inv = (class_1277) method_7629();
		setup();
	}

	private void setup() {
		for (int i = 0; i < 54; i++) inv.method_5447(i, class_1799.field_8037);

		int start = page * PAGE_SIZE;
		for (int i = 0; i < PAGE_SIZE; i++) {
			int idx = start + i;
			if (idx >= listings.size()) break;
			PokemonListing listing = listings.get(idx);
			class_1799 stack = new class_1799(class_1802.field_8803);
			// The tooltip text from buildTooltip is set as the item's name component.
			stack.method_57379(class_9334.field_49631,
				class_2561.method_43470(PokemonListingManager.buildTooltip(listing)));
			inv.method_5447(i, stack);
		}

		class_1799 filler = new class_1799(class_1802.field_8871);
		filler.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
		for (int i = PREV_SLOT; i <= NEXT_SLOT; i++) inv.method_5447(i, filler);

		class_1799 back = new class_1799(class_1802.field_8077);
		back.method_57379(class_9334.field_49631, class_2561.method_43470("§cBack"));
		inv.method_5447(BACK_SLOT, back);

		if (page > 0) {
			class_1799 prev = new class_1799(class_1802.field_8107);
			prev.method_57379(class_9334.field_49631, class_2561.method_43470("§ePrevious Page"));
			inv.method_5447(PREV_SLOT, prev);
		}
		// Next is shown only while listings exist past this page; for example, 46 listings show it
		// on page 0 only.
		if ((page + 1) * PAGE_SIZE < listings.size()) {
			class_1799 next = new class_1799(class_1802.field_8107);
			next.method_57379(class_9334.field_49631, class_2561.method_43470("§eNext Page"));
			inv.method_5447(NEXT_SLOT, next);
		}
	}

	@Override
	public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
		class_3222 serverPlayer = (class_3222) player;
		if (slotIndex < 0) return;

		if (slotIndex == BACK_SLOT) { serverPlayer.method_7346(); PokemonTradeMenuGui.open(serverPlayer); return; }
		if (slotIndex == PREV_SLOT && page > 0) { serverPlayer.method_7346(); open(serverPlayer, page - 1); return; }
		// This repeats setup's condition, so clicking filler in a navigation slot does nothing.
		if (slotIndex == NEXT_SLOT && (page + 1) * PAGE_SIZE < listings.size()) { serverPlayer.method_7346(); open(serverPlayer, page + 1); return; }

		if (slotIndex < PAGE_SIZE) {
			int idx = (page * PAGE_SIZE) + slotIndex;
			if (idx >= listings.size()) return;
			PokemonListing listing = listings.get(idx);
			// The page is a snapshot: the listing may have been bought or taken back since.
			if (PokemonListingManager.getListing(listing.listingId) == null) {
				serverPlayer.method_7353(Texts.error("Listing no longer available."), false);
				return;
			}

			// The seller is matched by UUID, not by name.
			if (listing.sellerUUID.equals(serverPlayer.method_5667())) {
				serverPlayer.method_7353(Texts.error("You can't buy your own listing!"), false);
				return;
			}

			BigInteger balance = CobbleDollarsHook.getBalance(serverPlayer);
			// The price is widened to BigInteger before comparing. A balance of 499 against a
			// price of 500 compares below zero and gives "Need 500, you have 499."
			if (balance.compareTo(BigInteger.valueOf(listing.price)) < 0) {
				serverPlayer.method_7353(Texts.error("Not enough CD! Need " + listing.price + ", you have " + balance + "."), false);
				return;
			}

			// If withdraw returns false, the click ends before the seller is paid or the Pokémon
			// moves.
			if (!CobbleDollarsHook.withdraw(serverPlayer, listing.price)) {
				serverPlayer.method_7353(Texts.error("Failed to charge CobbleDollars."), false);
				return;
			}

			// Order is: charge the buyer, pay the seller, give the Pokémon, remove the listing. An
			// offline seller is paid by the UUID stored on the listing and notified by name.
			class_3222 seller = serverPlayer.method_5682().method_3760().method_14602(listing.sellerUUID);
			// The seller is looked up by UUID among connected players; null takes the offline
			// branch.
			if (seller != null) {
				CobbleDollarsHook.deposit(seller, listing.price);
				seller.method_7353(Texts.success("Your §e" + listing.pokemonName + " §awas sold for §b" + listing.price + " CD!"), false);
			} else {
				CobbleDollarsHook.depositOffline(listing.sellerUUID, serverPlayer.method_5682(), listing.price);
				NotificationManager.addNotification(listing.sellerName,
					serverPlayer.method_7334().getName() + " bought your " + listing.pokemonName + " for " + listing.price + " CD!");
			}

			PokemonListingManager.givePokemon(serverPlayer, listing.pokemonData, serverPlayer.method_5682());
			// The listing is removed only after the Pokémon has been given, so the availability
			// check at the top fails for any later click on it.
			PokemonListingManager.removeListing(listing.listingId);
			serverPlayer.method_7353(Texts.success("Bought §e" + listing.pokemonName + " §afor §b" + listing.price + " CD! Check your party/PC."), false);
			serverPlayer.method_7346();
			// Reopens the same page. With 46 listings, buying the one on page 1 leaves that page
			// empty but still shows Previous.
			open(serverPlayer, page);
		}
	}

	@Override
	public boolean method_7597(class_1657 player) { return true; }

	public static void open(class_3222 player, int page) {
		player.method_17355(new class_3908() {
			@Override public class_2561 method_5476() {
				return class_2561.method_43470("§a🏪 PokeMarket — Page " + (page + 1));
			}
			@Override public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 p) {
				return new PokeMarketGui(syncId, playerInv, page);
			}
		});
	}
}
