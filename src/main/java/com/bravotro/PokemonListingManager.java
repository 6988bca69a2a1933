/*
 * Keeps every listing in one static in-memory list, persisted as pretty-printed JSON under
 * config/bravotro and rewritten whole after each change. Views for the fixed, bid, server and
 * per-seller screens are filtered and sorted copies of that list. Pokémon move in and out of
 * listings as NBT strings: takePokemonFromParty serializes and removes a party member, and
 * givePokemon rebuilds one into the party or PC. placeBid checks a bid against the bidder's
 * balance and records it without charging, and processExpiredBids settles ended auctions by
 * charging the winner and paying the seller, or by returning unsold Pokémon.
 */
package com.bravotro;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_3222;
import net.minecraft.class_5455;
import net.minecraft.server.MinecraftServer;

public class PokemonListingManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The single store of listings; every getter builds a fresh list from it, and the mutating
     * methods here call save() afterwards.
     */
    private static final List<PokemonListing> LISTINGS = new ArrayList<>();

    private static File getFile() {
        return Path.of("config", "bravotro", "pokemon_listings.json").toFile();
    }

    public static void load() {
        try {
            File file = getFile();
            // A missing file leaves the in-memory list unchanged, which is the first-run case.
            if (!file.exists()) return;
            try (FileReader reader = new FileReader(file)) {
                Type type = new TypeToken<List<PokemonListing>>() {}.getType();
                List<PokemonListing> loaded = GSON.fromJson(reader, type);
                // Gson yields null for empty input, so the list is replaced only when parsing
                // produced something and a blank file keeps current listings.
                if (loaded != null) { LISTINGS.clear(); LISTINGS.addAll(loaded); }
            }
        } catch (Exception e) {
            // Any read or parse error is logged and swallowed, leaving whatever listings were
            // already in memory.
            PokeShopMod.LOGGER.error("Failed to load pokemon listings", e);
        }
    }

    public static void save() {
        try {
            File dir = getFile().getParentFile();
            // Creates the config/bravotro folder on first save so the writer can open the file.
            if (!dir.exists()) dir.mkdirs();
            try (FileWriter writer = new FileWriter(getFile())) {
                // The whole list is written each time, replacing the previous file contents.
                GSON.toJson(LISTINGS, writer);
            }
        } catch (Exception e) {
            PokeShopMod.LOGGER.error("Failed to save pokemon listings", e);
        }
    }

    public static List<PokemonListing> getFixedListings() {
        // Player fixed-price listings only, cheapest first; server-shop entries come from
        // getServerListings instead.
        return LISTINGS.stream()
                .filter(l -> !l.isBid && !l.isServerShop)
                .sorted(Comparator.comparingLong(l -> l.price))
                .collect(Collectors.toList());
    }

    public static List<PokemonListing> getBidListings() {
        // Expired bids are hidden here even before processExpiredBids removes them, and the sort
        // puts the highest current price first.
        return LISTINGS.stream()
                .filter(l -> l.isBid && !l.isExpired())
                .sorted((a, b) -> Long.compare(b.price, a.price)) // highest first
                .collect(Collectors.toList());
    }

    public static List<PokemonListing> getServerListings() {
        // Server-shop entries are included whether or not they are bid listings, cheapest first.
        return LISTINGS.stream()
                .filter(l -> l.isServerShop)
                .sorted(Comparator.comparingLong(l -> l.price))
                .collect(Collectors.toList());
    }

    public static List<PokemonListing> getPlayerListings(UUID playerUUID) {
        // Unsorted, in list order; a player with no listings gets an empty list.
        return LISTINGS.stream()
                .filter(l -> l.sellerUUID.equals(playerUUID) && !l.isBid && !l.isServerShop)
                .collect(Collectors.toList());
    }

    public static List<PokemonListing> getPlayerBidListings(UUID playerUUID) {
        // Includes expired bid listings that processExpiredBids has not yet removed.
        return LISTINGS.stream()
                .filter(l -> l.sellerUUID.equals(playerUUID) && l.isBid)
                .collect(Collectors.toList());
    }

    public static void addListing(PokemonListing listing) {
        LISTINGS.add(listing);
        save();
    }

    public static boolean removeListing(UUID listingId) {
        // Saves only when something matched; an unknown id returns false and leaves the file
        // untouched.
        boolean removed = LISTINGS.removeIf(l -> l.listingId.equals(listingId));
        if (removed) save();
        return removed;
    }

    public static PokemonListing getListing(UUID listingId) {
        // Returns null rather than throwing when no listing has this id, so callers must check.
        return LISTINGS.stream().filter(l -> l.listingId.equals(listingId)).findFirst().orElse(null);
    }

    // --- Pokemon serialization ---

    public static String pokemonToNbt(Pokemon pokemon, class_5455 registryAccess) {
        try {
            // The Pokémon is written into a fresh compound and returned in its string form, which
            // pokemonFromNbt parses back.
            class_2487 nbt = pokemon.saveToNBT(registryAccess, new class_2487());
            return nbt.toString();
        } catch (Exception e) {
            PokeShopMod.LOGGER.error("Failed to serialize pokemon", e);
            // Failure is logged and an empty string returned, so callers receive a value instead
            // of an exception.
            return "";
        }
    }

    public static Pokemon pokemonFromNbt(String data, class_5455 registryAccess) {
        try {
            // Parses the stored string back into a compound; malformed data throws and falls
            // through to the null return below.
            class_2487 nbt = class_2522.method_10718(data);
            return Pokemon.Companion.loadFromNBT(registryAccess, nbt);
        } catch (Exception e) {
            PokeShopMod.LOGGER.error("Failed to deserialize pokemon", e);
            return null;
        }
    }

    public static void givePokemon(class_3222 player, String pokemonData, MinecraftServer server) {
        try {
            class_5455 registryAccess = server.method_30611();
            Pokemon pokemon = pokemonFromNbt(pokemonData, registryAccess);
            // Unreadable data ends here with no further effect beyond the log entry made inside
            // pokemonFromNbt.
            if (pokemon == null) return;
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            // The party is used when it has a free position; otherwise the Pokémon goes to the
            // player's PC.
            if (party.getFirstAvailablePosition() != null) {
                party.add(pokemon);
            } else {
                Cobblemon.INSTANCE.getStorage().getPC(player).add(pokemon);
            }
        } catch (Exception e) {
            PokeShopMod.LOGGER.error("Failed to give pokemon to player", e);
        }
    }

    public static String takePokemonFromParty(class_3222 player, int slot, MinecraftServer server) {
        try {
            class_5455 registryAccess = server.method_30611();
            PartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            Pokemon pokemon = party.get(slot);
            // An empty slot yields null so the caller can tell nothing was taken.
            if (pokemon == null) return null;
            // Serialized before party.remove, so the returned string describes the Pokémon as it
            // was in the slot.
            String data = pokemonToNbt(pokemon, registryAccess);
            party.remove(pokemon);
            return data;
        } catch (Exception e) {
            PokeShopMod.LOGGER.error("Failed to take pokemon from party", e);
            return null;
        }
    }

    public static String buildTooltip(PokemonListing listing) {
        StringBuilder sb = new StringBuilder();
        // Lines use § formatting codes; bid listings add the winning bidder and a pricing block,
        // while fixed listings show a single price line.
        sb.append("§e").append(listing.pokemonName);
        if (listing.nickname != null && !listing.nickname.isEmpty())
            sb.append(" §7(§f").append(listing.nickname).append("§7)");
        sb.append("\n");
        if (listing.isBid) {
            if (listing.highestBidderName != null)
                sb.append("§6🏆 Winning: §f").append(listing.highestBidderName).append("\n");
            else
                sb.append("§7No bids yet\n");
        }
        sb.append("§7Level: §f").append(listing.level).append("\n");
        sb.append("§7Shiny: ").append(listing.shiny ? "§6✨ Yes" : "§7No").append("\n");
        sb.append("§7Gender: §f").append(listing.gender).append("\n");
        sb.append("§7Nature: §f").append(listing.nature).append("\n");
        sb.append("§7Moves: §f").append(listing.moves).append("\n");
        sb.append("§7IVs: §f").append(listing.ivs).append("\n");
        sb.append("§7EVs: §f").append(listing.evs).append("\n");
        if (listing.isBid) {
            sb.append("§7Current Bid: §b").append(listing.price).append(" CD\n");
            sb.append("§7Min Price: §b").append(listing.minPrice).append(" CD\n");
            // Shows what the next bid will cost, the same ceil(price × 1.05) that placeBid will
            // apply.
            sb.append("§7Next Bid: §b").append(listing.nextBidPrice()).append(" CD\n");
            sb.append("§7Time Left: §c").append(listing.timeRemainingFormatted()).append("\n");
        } else {
            sb.append("§7Price: §b").append(listing.price).append(" CD\n");
        }
        sb.append("§7Seller: §f").append(listing.sellerName);
        return sb.toString();
    }

    /**
     * Outcome of the manager's placeBid, letting callers choose a message for each refusal.
     */
    public enum BidResult { SUCCESS, OWN_LISTING, ALREADY_HIGHEST, NOT_ENOUGH_CD }

    public static BidResult placeBid(PokemonListing listing, class_3222 bidder, MinecraftServer server) {
        // Checked here before the listing's own placeBid so each refusal maps to a distinct result
        // instead of a bare false.
        if (listing.sellerUUID.equals(bidder.method_5667())) return BidResult.OWN_LISTING;
        if (listing.isHighestBidder(bidder.method_5667())) return BidResult.ALREADY_HIGHEST;
        long nextPrice = listing.nextBidPrice();
        BigInteger balance = CobbleDollarsHook.getBalance(bidder);
        // Only a balance check: no money is withdrawn at bid time, as the winner is charged in
        // processExpiredBids. Example: at a price of 200 the bidder needs at least 210.
        if (balance.compareTo(BigInteger.valueOf(nextPrice)) < 0) return BidResult.NOT_ENOUGH_CD;

        // The previous bidder is captured before placeBid overwrites it, so the outbid notice can
        // name them.
        UUID prevBidder = listing.highestBidderUUID;
        String prevBidderName = listing.highestBidderName;

        listing.placeBid(bidder.method_5667(), bidder.method_7334().getName());
        // Persisted straight away so the new bid survives a restart.
        save();

        // The first bid on a listing sends no outbid notice.
        if (prevBidder != null) {
            DiscordWebhook.sendEmbed(
                "⚠️ Outbid!",
                "**" + prevBidderName + "** was outbid on **" + listing.pokemonName + "**!\n" +
                "New price: **" + listing.price + " CD**\n" +
                "Bidder: **" + bidder.method_7334().getName() + "**",
                0xFF4444
            );
        }

        // Broadcast to all players unless they opted out
        for (class_3222 p : server.method_3760().method_14571()) {
            // Players that NoBidManager reports as opted out are skipped.
            if (!NoBidManager.isOptedOut(p.method_5667())) {
                p.method_7353(Texts.info("§6[Bid] §e" + bidder.method_7334().getName() + " §7bid §b" + listing.price + " CD §7on §e" + listing.pokemonName + "!"), false);
            }
        }
        return BidResult.SUCCESS;
    }

    public static void processExpiredBids(MinecraftServer server) {
        // Expired listings are gathered into a separate list first so LISTINGS can be modified
        // inside the loop without disturbing the iteration.
        List<PokemonListing> expired = LISTINGS.stream().filter(PokemonListing::isExpired).collect(Collectors.toList());
        for (PokemonListing listing : expired) {
            if (listing.highestBidderUUID != null) {
                class_3222 winner = server.method_3760().method_14602(listing.highestBidderUUID);
                if (winner != null) {
                    // An online winner is charged the final price and given the Pokémon directly.
                    CobbleDollarsHook.withdraw(winner, listing.price);
                    givePokemon(winner, listing.pokemonData, server);
                    winner.method_7353(Texts.success("§aYou won the bid for §e" + listing.pokemonName + "§a! Check your party/PC."), false);
                } else {
                    // Winner is offline — charge the saved balance, notify and queue the pokemon
                    if (CobbleDollarsHook.getOfflineBalance(listing.highestBidderUUID, server).compareTo(BigInteger.valueOf(listing.price)) >= 0)
                        CobbleDollarsHook.depositOffline(listing.highestBidderUUID, server, -listing.price);
                    NotificationManager.addNotification(listing.highestBidderName, "You won the bid for " + listing.pokemonName + " for " + listing.price + " CD! Check your party/PC.");
                    // Queued under the player's name, so the Pokémon is handed over later through
                    // PendingPokemonReturn.
                    PendingPokemonReturn.add(listing.highestBidderName, listing.pokemonData);
                }
                for (class_3222 p : server.method_3760().method_14571()) {
                    p.method_7353(Texts.success("§6[Bid Ended] §e" + listing.highestBidderName + " §awon §e" + listing.pokemonName + " §afor §b" + listing.price + " CD!"), false);
                }
                DiscordWebhook.sendEmbed("🏆 Bid Won!", "**" + listing.highestBidderName + "** won the bid for **" + listing.pokemonName + "**!\nFinal price: **" + listing.price + " CD**\nSeller: **" + listing.sellerName + "**", 0xFFD700);
                // Pay the seller
                class_3222 seller = server.method_3760().method_14602(listing.sellerUUID);
                if (seller != null) {
                    // The seller is paid the final price whether online or offline.
                    CobbleDollarsHook.deposit(seller, listing.price);
                    seller.method_7353(Texts.success("§aYour §e" + listing.pokemonName + " §awas sold for §b" + listing.price + " CD!"), false);
                } else {
                    CobbleDollarsHook.depositOffline(listing.sellerUUID, server, listing.price);
                    NotificationManager.addNotification(listing.sellerName, "Your " + listing.pokemonName + " was sold for " + listing.price + " CD!");
                }
            } else {
                // No bids — return pokemon to seller
                class_3222 seller = server.method_3760().method_14602(listing.sellerUUID);
                if (seller != null) {
                    // With no bids the Pokémon goes straight back to an online seller, or is
                    // queued under the seller's name.
                    givePokemon(seller, listing.pokemonData, server);
                    seller.method_7353(Texts.info("§7Nobody bid on your §e" + listing.pokemonName + "§7. Returned to your party/PC."), false);
                } else {
                    NotificationManager.addNotification(listing.sellerName, "Nobody bid on your " + listing.pokemonName + ". It has been returned.");
                    PendingPokemonReturn.add(listing.sellerName, listing.pokemonData);
                }
            }
            // Removed from the live list once this listing is settled.
            LISTINGS.remove(listing);
        }
        // One save after the batch instead of one per listing; nothing is written when no bids
        // expired.
        if (!expired.isEmpty()) save();
    }
}
