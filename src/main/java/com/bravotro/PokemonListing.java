/*
 * Holds one Pokémon offered for sale, either at a fixed price or as a 24-hour bid, along with
 * display copies of its stats and the serialized data used to hand it over. Fields are public and
 * a no-arg constructor exists so the manager can rebuild listings from JSON. Bid state lives in
 * price and the highest-bidder fields, which placeBid advances, while timeRemainingMs and
 * isExpired derive the deadline from listedTime.
 */
package com.bravotro;

import java.util.UUID;

public class PokemonListing {
    public UUID listingId;
    public UUID sellerUUID;
    public String sellerName;
    public String pokemonData; // NBT string of serialized pokemon
    public String pokemonName;
    public String nickname;
    public int level;
    public boolean shiny;
    public String gender;
    public String nature;
    public String moves;
    public String ivs;   // formatted
    public String evs;   // formatted
    public long price;           // current price (for bids) or fixed price
    public long minPrice;        // minimum bid price
    public boolean isBid;        // true = bid listing, false = fixed
    public long listedTime;      // System.currentTimeMillis() when listed
    public UUID highestBidderUUID; // null if no bids
    public String highestBidderName;
    public boolean isServerShop; // true = listed in the server shop

    public PokemonListing() {}

    public PokemonListing(UUID sellerUUID, String sellerName, String pokemonData, String pokemonName,
                          String nickname, int level, boolean shiny, String gender, String nature,
                          String moves, String ivs, String evs, long price, boolean isBid, boolean isServerShop) {
        this.listingId = UUID.randomUUID();
        this.sellerUUID = sellerUUID;
        this.sellerName = sellerName;
        this.pokemonData = pokemonData;
        this.pokemonName = pokemonName;
        this.nickname = nickname;
        this.level = level;
        this.shiny = shiny;
        this.gender = gender;
        this.nature = nature;
        this.moves = moves;
        this.ivs = ivs;
        this.evs = evs;
        this.price = price;
        // minPrice is fixed to the opening price here, while price later climbs with each bid, so
        // the tooltip can show both.
        this.minPrice = price;
        this.isBid = isBid;
        this.isServerShop = isServerShop;
        this.listedTime = System.currentTimeMillis();
        this.highestBidderUUID = null;
        this.highestBidderName = null;
    }

    public long timeRemainingMs() {
        // A listing ends 86,400,000 ms after listedTime; the clamp keeps the result at zero rather
        // than negative once that passes.
        long end = listedTime + (24L * 60 * 60 * 1000);
        return Math.max(0, end - System.currentTimeMillis());
    }

    public String timeRemainingFormatted() {
        long ms = timeRemainingMs();
        // Example: 3,723,000 ms splits into 1 hour, then 123,000 ms left giving 2 minutes, then
        // 3,000 ms giving 3 seconds, printed as "1h 2m 3s".
        long hours = ms / (1000 * 60 * 60);
        long minutes = (ms % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (ms % (1000 * 60)) / 1000;
        return hours + "h " + minutes + "m " + seconds + "s";
    }

    public boolean isExpired() {
        // Fixed-price listings never expire; only bid listings with no time left count.
        return isBid && timeRemainingMs() <= 0;
    }

    public boolean isHighestBidder(UUID playerUUID) {
        return highestBidderUUID != null && highestBidderUUID.equals(playerUUID);
    }

    public long nextBidPrice() {
        // Each bid raises the price by 5% rounded up, e.g. 100 becomes 105 and 101 becomes 107
        // (106.05 rounded up).
        return (long) Math.ceil(price * 1.05);
    }

    public boolean placeBid(UUID bidderUUID, String bidderName) {
        if (isHighestBidder(bidderUUID)) return false; // already highest bidder
        if (sellerUUID.equals(bidderUUID)) return false; // seller can't bid own pokemon
        this.highestBidderUUID = bidderUUID;
        this.highestBidderName = bidderName;
        // The very first bid also applies the raise, so it lands 5% above the opening price rather
        // than at it.
        this.price = nextBidPrice();
        return true;
    }
}
