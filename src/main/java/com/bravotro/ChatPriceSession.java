/*
 * Turns a player's next chat message into whatever action a pending prompt was waiting for:
 * pricing an item for a player or server shop, choosing a quantity to buy, pricing a Pokémon
 * listing, a bet amount, gacha pool settings, or a webhook URL. Each start method builds a Session
 * of one SessionType, fills only the fields that type needs, and stores it in SESSIONS under the
 * player's method_5667() value, replacing any earlier session for that player. handle looks that
 * session up, removes it before parsing, and then parses, checks and applies the reply, reporting
 * every outcome back to the player. A true result from handle means a session took the message;
 * false means the player had none. Some branches chain into the next step by starting a new
 * session, advancing a pending queue, or reopening a gacha GUI.
 */
package com.bravotro;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.pokemon.EVs;
import com.cobblemon.mod.common.pokemon.IVs;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5455;
import net.minecraft.class_7923;

public class ChatPriceSession {

    /**
     * One value per kind of pending prompt; handle picks its branch only from this value, so the
     * type decides which Session fields are read.
     */
    public enum SessionType {
        SET_PRICE, BUY_QUANTITY, ADMIN_SET_PRICE, SERVER_BUY_QUANTITY,
        QUEUED_PRICE, ADMIN_QUEUED_PRICE, MARKET_BUY,
        POKE_LISTING, SERVER_POKE_LISTING, GAMBLE_CD,
        GACHA_NAME, GACHA_PRICE, GACHA_CD_REWARD,
        GACHA_ITEM_CHANCE, GACHA_POKEMON_CHANCE, WEBHOOK
    }

    /**
     * State carried from the moment a prompt is opened to the moment the reply arrives; each type
     * fills a different subset of fields and leaves the rest at their defaults.
     */
    private static class Session {
        SessionType type;
        String ownerName;
        class_2960 itemId;
        class_1799 itemStack;
        String shopOwner;
        int shopIndex;
        /**
         * Snapshot of the shop entry the player picked, compared by sameItem against the live
         * entry at shopIndex when the reply comes in.
         */
        ShopEntry shopEntry;
        MarketManager.MarketEntry marketEntry;
        int partySlot;
        boolean isBid;
        /**
         * Serialized Pokémon data captured when the session starts, used by the server listing and
         * gacha Pokémon branches instead of reading a party.
         */
        String pokemonData;
        String pokemonName;

        String nickname;
        int level;
        boolean shiny;
        String gender;
        String nature;
        String moves;
        String ivs;
        String evs;
        /**
         * Players who receive the bet challenge; the GAMBLE_CD branch refuses to continue when
         * this is null or empty.
         */
        List<class_3222> gambleTargets;
        /**
         * Pool being edited; for GACHA_NAME a null id means a new pool is created rather than an
         * existing one renamed.
         */
        UUID gachaPoolId;
        boolean gachaIsServer;
        /**
         * Either a real item id or a currency reward written as "CD:" followed by the amount,
         * which GACHA_ITEM_CHANCE detects by that prefix.
         */
        String gachaItemId; 
        int gachaItemAmount; 
        String gachaItemNbt; 

        /**
         * SET_PRICE base; startPriceSessionQueued reuses it and then switches the type to
         * QUEUED_PRICE.
         */
        Session(String ownerName, class_2960 itemId, class_1799 itemStack) {
            this.type = SessionType.SET_PRICE;
            this.ownerName = ownerName;
            this.itemId = itemId;
            this.itemStack = itemStack;
        }

        Session(String shopOwner, int shopIndex) {
            this.type = SessionType.BUY_QUANTITY;
            this.shopOwner = shopOwner;
            this.shopIndex = shopIndex;
        }

        /**
         * ADMIN_SET_PRICE base holding only the item id; itemStack stays null unless the starter
         * sets it, and handle then uses the registry's name for the item and stores no nbt.
         */
        Session(class_2960 itemId, boolean isAdmin) {
            this.type = SessionType.ADMIN_SET_PRICE;
            this.itemId = itemId;
        }

        Session(int shopIndex) {
            this.type = SessionType.SERVER_BUY_QUANTITY;
            this.shopIndex = shopIndex;
        }

        Session(MarketManager.MarketEntry entry) {
            this.type = SessionType.MARKET_BUY;
            this.marketEntry = entry;
        }

        /**
         * POKE_LISTING base; the gamble, gacha, webhook and server listing starters also build
         * from this with zeros and then overwrite type.
         */
        Session(int partySlot, boolean isBid, boolean isPoke) {
            this.type = SessionType.POKE_LISTING;
            this.partySlot = partySlot;
            this.isBid = isBid;
        }
    }

    /**
     * One pending session per player, keyed by method_5667(); putting a new session replaces the
     * old one without running any of handle's branches for it.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    /**
     * Lets a caller check whether the player's next message belongs to a prompt before passing it
     * to handle.
     */
    public static boolean hasSession(class_3222 player) {
        return SESSIONS.containsKey(player.method_5667());
    }

    /**
     * The item stack is kept in the session so every failure path in the SET_PRICE branch can hand
     * it back to the player.
     */
    public static void startPriceSession(class_3222 player, String ownerName, class_2960 itemId, class_1799 itemStack) {
        SESSIONS.put(player.method_5667(), new Session(ownerName, itemId, itemStack));
    }

    /**
     * The entry is kept so the reply can be checked against what now sits at shopIndex; a shift or
     * change in the shop makes the purchase fail with "no longer available".
     */
    public static void startBuySession(class_3222 player, String shopOwner, int shopIndex, ShopEntry entry) {
        Session s = new Session(shopOwner, shopIndex);
        s.shopEntry = entry;
        SESSIONS.put(player.method_5667(), s);
    }

    /**
     * Price prompt for adding an item by id alone; the resulting server entry carries no nbt.
     */
    public static void startAdminPriceSession(class_3222 player, class_2960 itemId) {
        SESSIONS.put(player.method_5667(), new Session(itemId, true));
    }

    /**
     * Variant that also keeps the stack, so the server entry is stored with its serialized nbt and
     * displayed by the stack's own name.
     */
    public static void startAdminPriceSession(class_3222 player, class_2960 itemId, class_1799 itemStack) {
        Session s = new Session(itemId, true);
        s.itemStack = itemStack;
        SESSIONS.put(player.method_5667(), s);
    }

    /**
     * sameItem later compares this snapshot's item, price and nbt with whatever is at shopIndex,
     * so any repricing in between cancels the purchase.
     */
    public static void startServerBuySession(class_3222 player, int shopIndex, ShopEntry entry) {
        Session s = new Session(shopIndex);
        // A copy, since repricing changes the server shop's entry in place.
        s.shopEntry = new ShopEntry(entry.itemId, entry.price, entry.quantity, entry.nbt);
        SESSIONS.put(player.method_5667(), s);
    }

    /**
     * The market entry is stored as is; for player listings handle rechecks it against the
     * seller's live shop before charging.
     */
    public static void startMarketBuySession(class_3222 player, MarketManager.MarketEntry entry) {
        SESSIONS.put(player.method_5667(), new Session(entry));
    }

    /**
     * Only the party slot is stored; the Pokémon in that slot is read when the price arrives, not
     * now.
     */
    public static void startPokeListingSession(class_3222 player, int partySlot, boolean isBid) {
        SESSIONS.put(player.method_5667(), new Session(partySlot, isBid, true));
    }

    /**
     * The targets list is stored by reference; handle sends each target the challenge only after
     * the amount is typed.
     */
    public static void startGambleCdSession(class_3222 player, List<class_3222> targets) {
        Session s = new Session(0, false, false);
        s.type = SessionType.GAMBLE_CD;
        s.gambleTargets = targets;
        SESSIONS.put(player.method_5667(), s);
    }

    /**
     * All displayed details arrive already formatted from the caller, unlike POKE_LISTING, which
     * builds them from the live Pokémon when the price is typed.
     */
    public static void startServerPokeListingSession(class_3222 player, String pokemonData, String pokemonName, String nickname, int level, boolean shiny, String gender, String nature, String moves, String ivs, String evs) {
        Session s = new Session(0, false, true);
        s.type = SessionType.SERVER_POKE_LISTING;
        s.pokemonData = pokemonData;
        s.pokemonName = pokemonName;
        s.nickname = nickname;
        s.level = level;
        s.shiny = shiny;
        s.gender = gender;
        s.nature = nature;
        s.moves = moves;
        s.ivs = ivs;
        s.evs = evs;
        SESSIONS.put(player.method_5667(), s);
    }

    /**
     * The item id is looked up from the stack's item through the registry, so the caller only has
     * to pass the stack itself.
     */
    public static void startPriceSessionQueued(class_3222 player, String ownerName, class_1799 itemStack) {
        Session s = new Session(ownerName, class_7923.field_41178.method_10221(itemStack.method_7909()), itemStack);
        s.type = SessionType.QUEUED_PRICE;
        SESSIONS.put(player.method_5667(), s);
    }

    /**
     * Queued admin variant; the stack is always set here, so the reply stores the stack's nbt and
     * display name.
     */
    public static void startAdminPriceSessionQueued(class_3222 player, class_1799 itemStack) {
        Session s = new Session(class_7923.field_41178.method_10221(itemStack.method_7909()), true);
        s.itemStack = itemStack;
        s.type = SessionType.ADMIN_QUEUED_PRICE;
        SESSIONS.put(player.method_5667(), s);
    }

    /**
     * Passing a null poolId makes the reply create a new pool; a non-null id renames an existing
     * one.
     */
    public static void startGachaNameSession(class_3222 player, UUID poolId, boolean isServer) {
        Session s = new Session(0, false, false);
        s.type = SessionType.GACHA_NAME;
        s.gachaPoolId = poolId;
        s.gachaIsServer = isServer;
        SESSIONS.put(player.method_5667(), s);
    }

    /**
     * The isServer flag is carried only so the reply can reopen GachaMakeGui in the same mode.
     */
    public static void startGachaPriceSession(class_3222 player, UUID poolId, boolean isServer) {
        Session s = new Session(0, false, false);
        s.type = SessionType.GACHA_PRICE;
        s.gachaPoolId = poolId;
        s.gachaIsServer = isServer;
        SESSIONS.put(player.method_5667(), s);
    }

    /**
     * First step of adding a currency reward; the reply chains into a GACHA_ITEM_CHANCE session
     * for the same pool.
     */
    public static void startGachaCdRewardSession(class_3222 player, UUID poolId) {
        Session s = new Session(0, false, false);
        s.type = SessionType.GACHA_CD_REWARD;
        s.gachaPoolId = poolId;
        SESSIONS.put(player.method_5667(), s);
    }

    /**
     * Chance prompt for an item reward with no nbt, so GACHA_ITEM_CHANCE builds the three-argument
     * GachaEntry.
     */
    public static void startGachaItemChanceSession(class_3222 player, UUID poolId, String itemId, int amount) {
        Session s = new Session(0, false, false);
        s.type = SessionType.GACHA_ITEM_CHANCE;
        s.gachaPoolId = poolId;
        s.gachaItemId = itemId;
        s.gachaItemAmount = amount;
        SESSIONS.put(player.method_5667(), s);
    }

    /**
     * Same as the overload above but with nbt, which makes the reply build the four-argument
     * GachaEntry that keeps it.
     */
    public static void startGachaItemChanceSession(class_3222 player, UUID poolId, String itemId, int amount, String nbt) {
        Session s = new Session(0, false, false);
        s.type = SessionType.GACHA_ITEM_CHANCE;
        s.gachaPoolId = poolId;
        s.gachaItemId = itemId;
        s.gachaItemAmount = amount;
        s.gachaItemNbt = nbt;
        SESSIONS.put(player.method_5667(), s);
    }

    /**
     * Pokémon details are copied into the session now, so the reward added later does not depend
     * on where the Pokémon came from.
     */
    public static void startGachaPokemonChanceSession(class_3222 player, UUID poolId,
            String pokemonData, String pokemonName, String nickname, int level,
            boolean shiny, String gender, String nature, String moves, String ivs, String evs) {
        Session s = new Session(0, false, false);
        s.type = SessionType.GACHA_POKEMON_CHANCE;
        s.gachaPoolId = poolId;
        s.pokemonData = pokemonData;
        s.pokemonName = pokemonName;
        s.nickname = nickname;
        s.level = level;
        s.shiny = shiny;
        s.gender = gender;
        s.nature = nature;
        s.moves = moves;
        s.ivs = ivs;
        s.evs = evs;
        SESSIONS.put(player.method_5667(), s);
    }

    /**
     * Holds no data; the reply itself is either the word cancel or the webhook URL.
     */
    public static void startWebhookSession(class_3222 player) {
        Session s = new Session(0, false, false);
        s.type = SessionType.WEBHOOK;
        SESSIONS.put(player.method_5667(), s);
    }

    /** Whether the entry now at the stored index is still the one chosen: same item, data and price. */
    private static boolean sameItem(ShopEntry current, ShopEntry chosen) {
        // Quantity is not compared, so stock sold by others in between keeps the session valid;
        // BUY_QUANTITY then caps the amount at the live quantity.
        return current.itemId.equals(chosen.itemId) && current.price == chosen.price
                && Objects.equals(current.nbt, chosen.nbt);
    }

    /**
     * Drops the pending session; none of handle's item returns, queue steps or refunds run here.
     */
    public static void cancel(class_3222 player) {
        SESSIONS.remove(player.method_5667());
    }

    /**
     * Every branch removes the session first, so exactly one message answers each prompt even when
     * parsing fails or an exception is thrown.
     */
    public static boolean handle(class_3222 player, String message) {
        Session s = SESSIONS.get(player.method_5667());
        // No session means the message is not a reply, and false tells the caller to treat it as
        // ordinary chat.
        if (s == null) return false;

        // The item was taken from the player when the prompt opened, so each failure path below
        // hands s.itemStack back through returnItem.
        if (s.type == SessionType.SET_PRICE) {
            SESSIONS.remove(player.method_5667());
            try {
                // Integer.parseInt rejects decimals, spaces inside the text and values beyond int
                // range such as "3000000000", all of which land in the NumberFormatException
                // catch.
                int price = Integer.parseInt(message.trim());
                if (price <= 0) {
                    player.method_7353(Texts.error("Price must be positive. Item returned."), false);
                    returnItem(player, s.itemStack);
                    return true;
                }
                // The whole stack is serialized with the server's registry access so its data is
                // stored with the stock and not just its item id.
                String nbt = ShopManager.serializeStack(s.itemStack, player.method_5682().method_30611());
                // The full stack count becomes the stock added at this price, so a stack of 16
                // priced at 25 adds 16 units each costing 25.
                ShopManager.addStock(s.ownerName, s.itemId, price, s.itemStack.method_7947(), nbt);
                player.method_7353(Texts.success("Added " + s.itemStack.method_7947() + "x " + s.itemStack.method_7964().getString() + " for " + price + " CD each."), false);
            } catch (NumberFormatException e) {
                player.method_7353(Texts.error("Invalid number. Item returned."), false);
                returnItem(player, s.itemStack);
            } catch (Exception e) {
                PokeShopMod.LOGGER.error("Error in SET_PRICE", e);
                player.method_7353(Texts.error("Something went wrong. Item returned."), false);
                returnItem(player, s.itemStack);
            }
            return true;
        }

        // Admin pricing holds no taken item, so failures here only report and nothing is handed
        // back.
        if (s.type == SessionType.ADMIN_SET_PRICE) {
            SESSIONS.remove(player.method_5667());
            try {
                int price = Integer.parseInt(message.trim());
                if (price <= 0) {
                    player.method_7353(Texts.error("Price must be positive."), false);
                    return true;
                }
                // Without a stack only the id is known, so the server entry is stored with null
                // nbt.
                String nbt = s.itemStack != null
                        ? ShopManager.serializeStack(s.itemStack, player.method_5682().method_30611())
                        : null;
                ServerShopManager.addItem(s.itemId, price, nbt);
                // Falls back to the registry item's name when no stack was given, matching the
                // no-nbt entry just added.
                String displayName = s.itemStack != null
                        ? s.itemStack.method_7964().getString()
                        : class_7923.field_41178.method_10223(s.itemId).method_7848().getString();
                player.method_7353(Texts.success("Added " + displayName + " to server shop for " + price + " CD."), false);
            } catch (NumberFormatException e) {
                player.method_7353(Texts.error("Invalid number. Item not added."), false);
            } catch (Exception e) {
                PokeShopMod.LOGGER.error("Error in ADMIN_SET_PRICE", e);
                player.method_7353(Texts.error("Something went wrong adding the item."), false);
            }
            return true;
        }

        // Player-shop purchase: validates the reply, rechecks the chosen entry, charges the buyer,
        // pays the owner online or offline, hands out items and only then takes stock.
        if (s.type == SessionType.BUY_QUANTITY) {
            SESSIONS.remove(player.method_5667());
            try {
                int amount = Integer.parseInt(message.trim());
                // Zero and negative amounts stop here before any shop lookup or charge.
                if (amount <= 0) {
                    player.method_7353(Texts.error("Amount must be positive."), false);
                    return true;
                }
                List<ShopEntry> shop = ShopManager.getShop(s.shopOwner);
                // The size check runs first so get() is only called with an index below the list
                // size; the sameItem check catches an entry that moved or changed price or data.
                if (s.shopIndex >= shop.size() || !sameItem(shop.get(s.shopIndex), s.shopEntry)) {
                    player.method_7353(Texts.error("Item no longer available."), false);
                    return true;
                }
                ShopEntry entry = shop.get(s.shopIndex);
                // The buyer never gets more than is in stock: asking for 10 when quantity is 4
                // gives actualAmount 4.
                int actualAmount = Math.min(amount, entry.quantity);
                // The cast to long happens before multiplying, so price 2,000,000,000 times 3
                // gives 6,000,000,000 instead of wrapping around in int.
                long totalPrice = (long) entry.price * actualAmount;

                BigInteger balance = CobbleDollarsHook.getBalance(player);
                // Balance is a BigInteger, so the long total is widened with BigInteger.valueOf
                // before comparing.
                if (balance.compareTo(BigInteger.valueOf(totalPrice)) < 0) {
                    player.method_7353(Texts.error("Not enough CD! Need " + totalPrice + ", you have " + balance + "."), false);
                    return true;
                }

                // The charge itself can still fail after the balance check, and in that case the
                // branch stops before paying the owner or giving items.
                if (!CobbleDollarsHook.withdraw(player, totalPrice)) {
                    player.method_7353(Texts.error("Failed to charge CobbleDollars."), false);
                    return true;
                }

                // The owner is looked up among online players by name; an online owner is credited
                // directly and told at once.
                class_3222 seller = player.method_5682().method_3760().method_14566(s.shopOwner);
                if (seller != null) {
                    CobbleDollarsHook.deposit(seller, totalPrice);
                    seller.method_7353(Texts.success("Earned " + totalPrice + " CD from " + player.method_5477().getString() + "!"), false);
                } else {
                    // An offline owner gets a stored notification instead of a chat message.
                    NotificationManager.addNotification(s.shopOwner,
                            player.method_5477().getString() + " bought " + actualAmount + "x " +
                            class_7923.field_41178.method_10223(entry.itemId).method_7848().getString() +
                            " for " + totalPrice + " CD from your shop!");
                    // The owner's profile is resolved by name and, only when one is found, the
                    // total is credited offline to that profile's id.
                    player.method_5682().method_3793()
                            .method_14515(s.shopOwner)
                            .ifPresent(profile -> CobbleDollarsHook.depositOffline(
                                    profile.getId(), player.method_5682(), totalPrice));
                }

                // Entries with stored data are rebuilt from it so the buyer receives the same
                // stack data the seller listed.
                if (entry.hasNbt()) {
                    giveNbtItems(player, entry, actualAmount);
                } else {
                    giveItems(player, entry.itemId, actualAmount);
                }
                // removeStock is called once per unit bought, always with the same shopIndex,
                // after the items have been given.
                for (int i = 0; i < actualAmount; i++) {
                    ShopManager.removeStock(s.shopOwner, s.shopIndex);
                }
                // A capped purchase gets an info message naming the real count and total instead
                // of the success message.
                if (actualAmount < amount) {
                    player.method_7353(Texts.info("Only " + actualAmount + " in stock — bought " + actualAmount + "x for " + totalPrice + " CD."), false);
                } else {
                    player.method_7353(Texts.success("Bought " + actualAmount + "x " + class_7923.field_41178.method_10223(entry.itemId).method_7848().getString() + " for " + totalPrice + " CD!"), false);
                }
            } catch (NumberFormatException e) {
                player.method_7353(Texts.error("Invalid number. Purchase cancelled."), false);
            } catch (Exception e) {
                PokeShopMod.LOGGER.error("Error in BUY_QUANTITY", e);
                player.method_7353(Texts.error("Something went wrong with the purchase."), false);
            }
            return true;
        }

        // Server-shop purchase: the same checks as BUY_QUANTITY, but no quantity cap, no seller to
        // pay and no stock removed.
        if (s.type == SessionType.SERVER_BUY_QUANTITY) {
            SESSIONS.remove(player.method_5667());
            try {
                int amount = Integer.parseInt(message.trim());
                if (amount <= 0) {
                    player.method_7353(Texts.error("Amount must be positive."), false);
                    return true;
                }
                List<ShopEntry> items = ServerShopManager.getItems();
                // Rechecks against the copied snapshot from startServerBuySession, so a repriced
                // or replaced server entry cancels the purchase.
                if (s.shopIndex >= items.size() || !sameItem(items.get(s.shopIndex), s.shopEntry)) {
                    player.method_7353(Texts.error("Item no longer available."), false);
                    return true;
                }
                ShopEntry entry = items.get(s.shopIndex);
                // The full requested amount is charged: price 40 and amount 5 give a total of 200,
                // with the long cast guarding the product.
                long totalPrice = (long) entry.price * amount;

                BigInteger balance = CobbleDollarsHook.getBalance(player);
                if (balance.compareTo(BigInteger.valueOf(totalPrice)) < 0) {
                    player.method_7353(Texts.error("Not enough CD! Need " + totalPrice + ", you have " + balance + "."), false);
                    return true;
                }

                if (!CobbleDollarsHook.withdraw(player, totalPrice)) {
                    player.method_7353(Texts.error("Failed to charge CobbleDollars."), false);
                    return true;
                }

                if (entry.hasNbt()) {
                    giveNbtItems(player, entry, amount);
                } else {
                    giveItems(player, entry.itemId, amount);
                }
                // Entries with data are named by their rebuilt stack, so a renamed item shows its
                // custom name in the message.
                String displayName = entry.hasNbt() ? getNbtDisplayName(player, entry) : class_7923.field_41178.method_10223(entry.itemId).method_7848().getString();
                player.method_7353(Texts.success("Bought " + amount + "x " + displayName + " from the server shop for " + totalPrice + " CD!"), false);
            } catch (NumberFormatException e) {
                player.method_7353(Texts.error("Invalid number. Purchase cancelled."), false);
            } catch (Exception e) {
                PokeShopMod.LOGGER.error("Error in SERVER_BUY_QUANTITY", e);
                player.method_7353(Texts.error("Something went wrong with the purchase."), false);
            }
            return true;
        }

        // Market purchase from a stored MarketEntry, which may point at the server shop or at a
        // player's shop slot.
        if (s.type == SessionType.MARKET_BUY) {
            SESSIONS.remove(player.method_5667());
            try {
                int amount = Integer.parseInt(message.trim());
                if (amount <= 0) {
                    player.method_7353(Texts.error("Amount must be positive."), false);
                    return true;
                }
                MarketManager.MarketEntry entry = s.marketEntry;
                // Starts from the snapshot's quantity; only player listings replace it with the
                // live quantity below.
                int available = entry.quantity;
                if (!entry.isServerShop) {
                    List<ShopEntry> shop = ShopManager.getShop(entry.sellerName);
                    // Unlike the other buy branches, negative indexes are also rejected here
                    // before get() is called.
                    if (entry.shopIndex < 0 || entry.shopIndex >= shop.size()) {
                        player.method_7353(Texts.error("Item no longer available."), false);
                        return true;
                    }
                    ShopEntry current = shop.get(entry.shopIndex);
                    // Beyond the same item, price and data, the live entry must still have stock,
                    // so an emptied slot fails even if it otherwise matches.
                    if (!current.itemId.equals(entry.itemId)
                            || current.price != entry.price
                            || !Objects.equals(current.nbt, entry.nbt)
                            || current.quantity <= 0) {
                        player.method_7353(Texts.error("Item no longer available."), false);
                        return true;
                    }
                    available = current.quantity;
                }
                // Server-shop listings sell the full request; player listings cap it, so asking
                // for 8 with 3 available buys 3.
                int actualAmount = entry.isServerShop ? amount : Math.min(amount, available);
                long totalPrice = (long) entry.price * actualAmount;

                // The name check runs after the total is worked out but before any money moves,
                // comparing the seller with the buyer's profile name regardless of case.
                if (!entry.isServerShop && entry.sellerName.equalsIgnoreCase(player.method_7334().getName())) {
                    player.method_7353(Texts.error("You can't buy your own items!"), false);
                    return true;
                }

                BigInteger balance = CobbleDollarsHook.getBalance(player);
                if (balance.compareTo(BigInteger.valueOf(totalPrice)) < 0) {
                    player.method_7353(Texts.error("Not enough CD! Need " + totalPrice + ", you have " + balance + "."), false);
                    return true;
                }

                if (!CobbleDollarsHook.withdraw(player, totalPrice)) {
                    player.method_7353(Texts.error("Failed to charge CobbleDollars."), false);
                    return true;
                }

                // Payment and stock removal only apply to player listings; server-shop listings
                // just charge the buyer.
                if (!entry.isServerShop) {
                    class_3222 seller = player.method_5682().method_3760().method_14566(entry.sellerName);
                    if (seller != null) {
                        CobbleDollarsHook.deposit(seller, totalPrice);
                        seller.method_7353(Texts.success("Earned " + totalPrice + " CD from " + player.method_5477().getString() + " via market!"), false);
                    } else {
                        NotificationManager.addNotification(entry.sellerName,
                                player.method_5477().getString() + " bought " + actualAmount + "x " +
                                class_7923.field_41178.method_10223(entry.itemId).method_7848().getString() +
                                " for " + totalPrice + " CD from your shop via market!");
                        player.method_5682().method_3793()
                                .method_14515(entry.sellerName)
                                .ifPresent(profile -> CobbleDollarsHook.depositOffline(
                                        profile.getId(), player.method_5682(), totalPrice));
                    }
                    
                    // As in BUY_QUANTITY, removeStock runs once per unit at the listing's stored
                    // index.
                    for (int i = 0; i < actualAmount; i++) {
                        ShopManager.removeStock(entry.sellerName, entry.shopIndex);
                    }
                }

                class_5455 registry = player.method_5682().method_30611();
                // One stack is handed to method_7270 per unit bought; stored data is deserialized
                // afresh each time so no stack object is shared between calls.
                for (int i = 0; i < actualAmount; i++) {
                    class_1799 stack;
                    if (entry.nbt != null) {
                        stack = ShopManager.deserializeStack(entry.nbt, registry);
                        // An empty deserialized stack falls back to a plain stack of the listed
                        // item so the buyer still receives something for the charge.
                        if (stack.method_7960()) {
                            stack = new class_1799(class_7923.field_41178.method_10223(entry.itemId));
                        }
                    } else {
                        stack = new class_1799(class_7923.field_41178.method_10223(entry.itemId));
                    }
                    player.method_7270(stack);
                }

                // actualAmount only drops below amount for capped player listings, which then get
                // the info message.
                if (actualAmount < amount) {
                    player.method_7353(Texts.info("Only " + actualAmount + " in stock — bought " + actualAmount + "x for " + totalPrice + " CD."), false);
                } else {
                    player.method_7353(Texts.success("Bought " + actualAmount + "x " + class_7923.field_41178.method_10223(entry.itemId).method_7848().getString() + " for " + totalPrice + " CD!"), false);
                }
            } catch (NumberFormatException e) {
                player.method_7353(Texts.error("Invalid number. Purchase cancelled."), false);
            } catch (Exception e) {
                PokeShopMod.LOGGER.error("Error in MARKET_BUY", e);
                player.method_7353(Texts.error("Something went wrong with the purchase."), false);
            }
            return true;
        }

        // Bet amount prompt: the challenger's balance is checked, each target is told the amount
        // and whether they can cover it, and GambleCdManager takes over.
        if (s.type == SessionType.GAMBLE_CD) {
            SESSIONS.remove(player.method_5667());
            try {
                // Parsed as long, so amounts beyond int range are accepted here, unlike the shop
                // branches.
                long amount = Long.parseLong(message.trim());
                if (amount <= 0) {
                    player.method_7353(Texts.error("Amount must be positive."), false);
                    return true;
                }
                BigInteger balance = CobbleDollarsHook.getBalance(player);
                // Only the challenger is checked here; targets who cannot cover the bet are still
                // sent the challenge, with a different line of text.
                if (balance.compareTo(BigInteger.valueOf(amount)) < 0) {
                    player.method_7353(Texts.error("Not enough CD! You have " + balance + " CD."), false);
                    return true;
                }
                if (s.gambleTargets == null || s.gambleTargets.isEmpty()) {
                    player.method_7353(Texts.error("No target players found. Please start the gamble again."), false);
                    return true;
                }

                String challengerName = player.method_7334().getName();
                // Each target's own balance decides whether their message offers accepting or only
                // declining.
                for (class_3222 target : s.gambleTargets) {
                    BigInteger targetBalance = CobbleDollarsHook.getBalance(target);
                    boolean canAfford = targetBalance.compareTo(BigInteger.valueOf(amount)) >= 0;
                    target.method_7353(Texts.info(
                            "§e" + challengerName + " §7challenged you to a §6CD Bet§7!\n" +
                            "§7Amount: §b" + amount + " CD\n" +
                            (canAfford
                                    ? "§aType §2/gambleaccept §aor §cType §4/gamedecline"
                                    : "§cYou don't have enough CD! Type §4/gamedecline")), false);
                }

                // The challenge is registered only after every target has been messaged; an
                // exception while messaging skips this and reaches the generic error.
                GambleCdManager.createSession(player, s.gambleTargets, amount);
                player.method_7353(Texts.info("§7Challenge sent! Bet amount: §b" + amount + " CD§7. Waiting for responses..."), false);
            } catch (NumberFormatException e) {
                player.method_7353(Texts.error("Invalid number. Please type a whole number, e.g. 1000. Gamble cancelled."), false);
            } catch (Exception e) {
                PokeShopMod.LOGGER.error("Failed to process gamble CD amount", e);
                player.method_7353(Texts.error("Something went wrong starting the bet. Please try again."), false);
            }
            return true;
        }

        // Player Pokémon listing: reads the Pokémon in the stored party slot at reply time, builds
        // a text summary, serializes it, removes it from the party and lists it.
        if (s.type == SessionType.POKE_LISTING) {
            SESSIONS.remove(player.method_5667());
            try {
                long price = Long.parseLong(message.trim());
                if (price <= 0) {
                    player.method_7353(Texts.error("Price must be positive. Listing cancelled."), false);
                    return true;
                }

                class_5455 registryAccess = player.method_5682().method_30611();

                PartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
                // The slot is read now rather than when the prompt opened, so whatever the party
                // holds at reply time is what gets listed.
                Pokemon pokemon = party.get(s.partySlot);

                // An empty slot, for example after the Pokémon was moved or released, cancels the
                // listing before anything is removed.
                if (pokemon == null) {
                    player.method_7353(Texts.error("No Pokémon in that slot."), false);
                    return true;
                }

                String pokemonName = pokemon.getSpecies().getName();
                // A missing nickname is stored as an empty string rather than null.
                String nickname = pokemon.getNickname() != null ? pokemon.getNickname().getString() : "";
                int level = pokemon.getLevel();
                boolean shiny = pokemon.getShiny();
                String gender = pokemon.getGender().name();
                String nature = pokemon.getNature().getName().method_12832();

                StringBuilder moves = new StringBuilder();
                // Moves are joined with ", " only between names, so two moves give "Tackle, Growl"
                // with no trailing separator.
                pokemon.getMoveSet().forEach(move -> {
                    if (moves.length() > 0) moves.append(", ");
                    moves.append(move.getName());
                });

                IVs ivs = pokemon.getIvs();
                // Summary text in a fixed order of six stats, for example "HP:31 ATK:0 DEF:12
                // SPA:5 SPD:31 SPE:20".
                String ivsStr = "HP:" + ivs.getOrDefault(Stats.HP) +
                        " ATK:" + ivs.getOrDefault(Stats.ATTACK) +
                        " DEF:" + ivs.getOrDefault(Stats.DEFENCE) +
                        " SPA:" + ivs.getOrDefault(Stats.SPECIAL_ATTACK) +
                        " SPD:" + ivs.getOrDefault(Stats.SPECIAL_DEFENCE) +
                        " SPE:" + ivs.getOrDefault(Stats.SPEED);

                EVs evs = pokemon.getEvs();
                String evsStr = "HP:" + evs.getOrDefault(Stats.HP) +
                        " ATK:" + evs.getOrDefault(Stats.ATTACK) +
                        " DEF:" + evs.getOrDefault(Stats.DEFENCE) +
                        " SPA:" + evs.getOrDefault(Stats.SPECIAL_ATTACK) +
                        " SPD:" + evs.getOrDefault(Stats.SPECIAL_DEFENCE) +
                        " SPE:" + evs.getOrDefault(Stats.SPEED);

                // Serialization runs before removal so the stored data reflects the Pokémon as it
                // was in the party.
                String pokemonData = PokemonListingManager.pokemonToNbt(pokemon, registryAccess);

                // The Pokémon leaves the party before the listing is added, so it is held only by
                // the listing from here on.
                party.remove(pokemon);

                // The last two flags are s.isBid and false here, against false and true in the
                // server listing branch.
                PokemonListing listing = new PokemonListing(
                        player.method_5667(), player.method_7334().getName(), pokemonData,
                        pokemonName, nickname, level, shiny, gender, nature,
                        moves.toString(), ivsStr, evsStr, price, s.isBid, false
                );
                PokemonListingManager.addListing(listing);

                // Bid listings are announced to every online player who has not opted out and sent
                // as a webhook embed; fixed-price listings only confirm to the seller.
                if (s.isBid) {
                    player.method_7353(Texts.success("§e" + pokemonName + " §ais now listed for bid with minimum price §b" + price + " CD!"), false);
                    for (class_3222 p : player.method_5682().method_3760().method_14571()) {
                        if (!NoBidManager.isOptedOut(p.method_5667())) {
                            p.method_7353(Texts.info("§6[New Bid] §e" + player.method_7334().getName() + 
                                    " §7listed §e" + pokemonName + " §7for bid! Min price: §b" + price + " CD"), false);
                        }
                    }
                    DiscordWebhook.sendEmbed(
                            "🔨 New Bid Listing!",
                            "**" + player.method_7334().getName() + "** listed **" + pokemonName + "** for bid!\n" +
                            "Min price: **" + price + " CD**\n" +
                            "Level: " + level + " | Shiny: " + (shiny ? "✨ Yes" : "No") + "\n" +
                            "Nature: " + nature + "\n" +
                            "IVs: " + ivsStr + "\n" +
                            "EVs: " + evsStr,
                            0xFF6600
                    );
                } else {
                    player.method_7353(Texts.success("§e" + pokemonName + " §ais now listed for §b" + price + " CD!"), false);
                }

            } catch (NumberFormatException e) {
                player.method_7353(Texts.error("Invalid number. Listing cancelled."), false);
            } catch (Exception e) {
                PokeShopMod.LOGGER.error("Error in POKE_LISTING", e);
                player.method_7353(Texts.error("Something went wrong listing your Pokémon."), false);
            }
            return true;
        }

        // Server Pokémon listing built from the details stored in the session, with "Server" as
        // the seller name and the admin's id.
        if (s.type == SessionType.SERVER_POKE_LISTING) {
            SESSIONS.remove(player.method_5667());
            try {
                // Parsed as long, so prices above int range are allowed for Pokémon listings.
                long price = Long.parseLong(message.trim());
                if (price <= 0) {
                    player.method_7353(Texts.error("Price must be positive."), false);
                    return true;
                }
                PokemonListing listing = new PokemonListing(
                        player.method_5667(), "Server", s.pokemonData,
                        s.pokemonName, s.nickname, s.level, s.shiny, s.gender, s.nature,
                        s.moves, s.ivs, s.evs, price, false, true
                );
                PokemonListingManager.addListing(listing);
                player.method_7353(Texts.success("§e" + s.pokemonName + " §aadded to server shop for §b" + price + " CD!"), false);
            } catch (NumberFormatException e) {
                player.method_7353(Texts.error("Invalid number. Listing cancelled."), false);
            } catch (Exception e) {
                PokeShopMod.LOGGER.error("Error in SERVER_POKE_LISTING", e);
                player.method_7353(Texts.error("Something went wrong."), false);
            }
            return true;
        }

        // Queued pricing: the player is pricing one item of a batch, and the queue decides what
        // happens to the batch after this reply.
        if (s.type == SessionType.QUEUED_PRICE) {
            SESSIONS.remove(player.method_5667());
            // The word cancel skips just this item and hands it back through the queue rather than
            // through returnItem.
            if (message.trim().equalsIgnoreCase("cancel")) {
                player.method_7353(Texts.error("Skipped. Item returned."), false);
                PendingPriceQueue.returnItem(player);
                return true;
            }
            try {
                int price = Integer.parseInt(message.trim());
                if (price <= 0) {
                    player.method_7353(Texts.error("Price must be positive. Item returned."), false);
                    PendingPriceQueue.returnItem(player);
                    return true;
                }
                String nbt = ShopManager.serializeStack(s.itemStack, player.method_5682().method_30611());
                ShopManager.addStock(s.ownerName, s.itemId, price, s.itemStack.method_7947(), nbt);
                player.method_7353(Texts.success("Added " + s.itemStack.method_7947() + "x " + s.itemStack.method_7964().getString() + " for " + price + " CD each."), false);
                // The queue only advances after a successful add; every failure path calls
                // returnItem instead.
                PendingPriceQueue.advance(player);
            } catch (NumberFormatException e) {
                player.method_7353(Texts.error("Invalid number. Item returned."), false);
                PendingPriceQueue.returnItem(player);
            } catch (Exception e) {
                PokeShopMod.LOGGER.error("Error in QUEUED_PRICE", e);
                player.method_7353(Texts.error("Something went wrong. Item returned."), false);
                PendingPriceQueue.returnItem(player);
            }
            return true;
        }

        // Admin counterpart of QUEUED_PRICE, using ServerPendingPriceQueue and adding to the
        // server shop.
        if (s.type == SessionType.ADMIN_QUEUED_PRICE) {
            SESSIONS.remove(player.method_5667());
            if (message.trim().equalsIgnoreCase("cancel")) {
                player.method_7353(Texts.error("Skipped."), false);
                ServerPendingPriceQueue.returnItem(player);
                return true;
            }
            try {
                int price = Integer.parseInt(message.trim());
                if (price <= 0) {
                    player.method_7353(Texts.error("Price must be positive."), false);
                    ServerPendingPriceQueue.returnItem(player);
                    return true;
                }
                // The queued starter always sets itemStack, so in practice the nbt is serialized;
                // the null checks mirror ADMIN_SET_PRICE.
                String nbt = s.itemStack != null
                        ? ShopManager.serializeStack(s.itemStack, player.method_5682().method_30611())
                        : null;
                ServerShopManager.addItem(s.itemId, price, nbt);
                String displayName = s.itemStack != null
                        ? s.itemStack.method_7964().getString()
                        : class_7923.field_41178.method_10223(s.itemId).method_7848().getString();
                player.method_7353(Texts.success("Added " + displayName + " to server shop for " + price + " CD."), false);
                ServerPendingPriceQueue.advance(player);
            } catch (NumberFormatException e) {
                player.method_7353(Texts.error("Invalid number. Skipped."), false);
                ServerPendingPriceQueue.returnItem(player);
            } catch (Exception e) {
                PokeShopMod.LOGGER.error("Error in ADMIN_QUEUED_PRICE", e);
                player.method_7353(Texts.error("Something went wrong. Skipped."), false);
                ServerPendingPriceQueue.returnItem(player);
            }
            return true;
        }

        // Pool name prompt; no number is parsed, so only the generic exception catch applies.
        if(s.type == SessionType.GACHA_NAME) {
            SESSIONS.remove(player.method_5667());
            try {
                String name = message.trim();
                // An empty reply is treated like the word cancel and aborts without touching any
                // pool.
                if (name.isEmpty() || name.equalsIgnoreCase("cancel")) {
                    player.method_7353(Texts.error("Cancelled."), false);
                    return true;
                }
                GachaPool pool;
                if (s.gachaPoolId != null) {
                    pool = GachaManager.getPool(s.gachaPoolId);
                    if (pool != null) {
                        pool.name = name;
                        GachaManager.save();
                    }
                } else {
                    // A new pool starts with cost 0 and records the creator's id, name and whether
                    // it is a server pool.
                    pool = new GachaPool(name, 0, player.method_5667(), player.method_7334().getName(), s.gachaIsServer);
                    GachaManager.addPool(pool);
                }
                player.method_7353(Texts.success("Gacha name set to §6" + name + "§a!"), false);
                // Reopens the editing GUI in the same mode the session recorded.
                GachaMakeGui.open(player, pool, s.gachaIsServer);
            } catch (Exception e) {
                PokeShopMod.LOGGER.error("Error in GACHA_NAME", e);
                player.method_7353(Texts.error("Something went wrong setting the name."), false);
            }
            return true;
        }

        // Pool cost prompt; a positive long is written to the pool's cost and saved right away.
        if(s.type == SessionType.GACHA_PRICE) {
            SESSIONS.remove(player.method_5667());
            try {
                long price = Long.parseLong(message.trim());
                if (price <= 0) {
                    player.method_7353(Texts.error("Price must be positive."), false);
                    return true;
                }
                GachaPool pool = GachaManager.getPool(s.gachaPoolId);
                if (pool != null) {
                    pool.cost = price;
                    GachaManager.save();
                    player.method_7353(Texts.success("Gacha price set to §b" + price + " CD§a!"), false);
                    GachaMakeGui.open(player, pool, s.gachaIsServer);
                }
            } catch (NumberFormatException e) {
                player.method_7353(Texts.error("Invalid number."), false);
            } catch (Exception e) {
                PokeShopMod.LOGGER.error("Error in GACHA_PRICE", e);
                player.method_7353(Texts.error("Something went wrong setting the price."), false);
            }
            return true;
        }

        // Currency reward amount prompt; on success the next prompt asks for its chance.
        if (s.type == SessionType.GACHA_CD_REWARD) {
            SESSIONS.remove(player.method_5667());
            try {
                long amount = Long.parseLong(message.trim());
                if (amount <= 0) {
                    player.method_7353(Texts.error("Amount must be positive."), false);
                    return true;
                }
                player.method_7353(Texts.info("§7Type the §echance §7(0-100) for §b" + amount + " CD§7:"), false);
                // This works because the session was removed at the top of the branch; the new
                // GACHA_ITEM_CHANCE session put here stays for the next message.
                startGachaItemChanceSession(player, s.gachaPoolId, "CD:" + amount, (int) amount);
            } catch (NumberFormatException e) {
                player.method_7353(Texts.error("Invalid number."), false);
            } catch (Exception e) {
                PokeShopMod.LOGGER.error("Error in GACHA_CD_REWARD", e);
                player.method_7353(Texts.error("Something went wrong."), false);
            }
            return true;
        }

        // Reward chance prompt for an item or currency reward; the chance must fit in what the
        // pool has left of 100 percent.
        if (s.type == SessionType.GACHA_ITEM_CHANCE) {
            SESSIONS.remove(player.method_5667());
            try {
                double chance = Double.parseDouble(message.trim());
                // Zero and negatives are rejected while exactly 100 is allowed, so the valid range
                // is above 0 up to 100.
                if (chance <= 0 || chance > 100) {
                    player.method_7353(Texts.error("Chance must be between 0 and 100."), false);
                    return true;
                }
                GachaPool pool = GachaManager.getPool(s.gachaPoolId);
                if (pool == null) return true;
                
                // Room left in the pool: with entries totalling 70, remaining is 30, so 35 is
                // refused and 30 is accepted.
                double remaining = 100.0 - pool.getTotalChance();
                if (chance > remaining) {
                    player.method_7353(Texts.error("Too high! Only §e" +
                        String.format("%.1f", remaining) + "% §cremaining."), false);
                    GachaRewardEditGui.open(player, s.gachaPoolId);
                    return true;
                }

                GachaEntry entry;
                // The "CD:" prefix set by GACHA_CD_REWARD marks a currency reward; "CD:500" gives
                // a cdAmount of 500.
                if (s.gachaItemId.startsWith("CD:")) {
                    long cdAmount = Long.parseLong(s.gachaItemId.substring(3));

                    // Player pools hold the reward CD from the creator's balance
                    if (!pool.isServer) {
                        BigInteger balance = CobbleDollarsHook.getBalance(player);
                        // The creator must cover the reward amount from their own balance before
                        // the reward is added; server pools skip this step.
                        if (balance.compareTo(BigInteger.valueOf(cdAmount)) < 0) {
                            player.method_7353(Texts.error("Not enough CD! Need " + cdAmount + " CD to add this reward."), false);
                            GachaRewardEditGui.open(player, s.gachaPoolId);
                            return true;
                        }
                        CobbleDollarsHook.withdraw(player, cdAmount);
                        player.method_7353(Texts.info("§b" + cdAmount + " CD §7held as reward — returned if removed."), false);
                    }
                    entry = new GachaEntry(cdAmount, chance);
                } else {
                    if (s.gachaItemNbt != null) {
                        entry = new GachaEntry(s.gachaItemId, s.gachaItemAmount, s.gachaItemNbt, chance);
                    } else {
                        entry = new GachaEntry(s.gachaItemId, s.gachaItemAmount, chance);
                    }
                }
                // The entry is added and saved only after every check has passed, then the reward
                // editor reopens for the same pool.
                pool.entries.add(entry);
                GachaManager.save();
                player.method_7353(Texts.success("Reward added with §e" +
                        String.format("%.1f", chance) + "% §achance!"), false);
                GachaRewardEditGui.open(player, s.gachaPoolId);
            } catch (NumberFormatException e) {
                player.method_7353(Texts.error("Invalid number."), false);
            } catch (Exception e) {
                PokeShopMod.LOGGER.error("Error in GACHA_ITEM_CHANCE", e);
                player.method_7353(Texts.error("Something went wrong adding the reward."), false);
            }
            return true;
        }

        // Pokémon reward chance prompt, with the same range and remaining-room checks as
        // GACHA_ITEM_CHANCE.
        if (s.type == SessionType.GACHA_POKEMON_CHANCE) {
            SESSIONS.remove(player.method_5667());
            try {
                double chance = Double.parseDouble(message.trim());
                if (chance <= 0 || chance > 100) {
                    player.method_7353(Texts.error("Chance must be between 0 and 100."), false);
                    return true;
                }
                GachaPool pool = GachaManager.getPool(s.gachaPoolId);
                if (pool == null) return true;
                
                double remaining = 100.0 - pool.getTotalChance();
                if (chance > remaining) {
                    player.method_7353(Texts.error("Too high! Only §e" +
                        String.format("%.1f", remaining) + "% §cremaining."), false);
                    GachaRewardEditGui.open(player, s.gachaPoolId);
                    return true;
                }

                // The entry is built from the Pokémon details copied into the session when
                // startGachaPokemonChanceSession ran.
                GachaEntry entry = new GachaEntry(
                    s.pokemonData, s.pokemonName, s.nickname, s.level,
                    s.shiny, s.gender, s.nature, s.moves, s.ivs, s.evs, chance);

                pool.entries.add(entry);
                GachaManager.save();
                player.method_7353(Texts.success("§e" + s.pokemonName +
                        " §aadded to gacha with §e" +
                        String.format("%.1f", chance) + "% §achance!"), false);
                GachaRewardEditGui.open(player, s.gachaPoolId);
            } catch (NumberFormatException e) {
                player.method_7353(Texts.error("Invalid number."), false);
            } catch (Exception e) {
                PokeShopMod.LOGGER.error("Error in GACHA_POKEMON_CHANCE", e);
                player.method_7353(Texts.error("Something went wrong adding the reward."), false);
            }
            return true;
        }

        // Webhook URL prompt; the reply is either the word cancel or a URL that must start with
        // the webhook path prefix below.
        if (s.type == SessionType.WEBHOOK) {
            SESSIONS.remove(player.method_5667());
            try {
                if (message.trim().equalsIgnoreCase("cancel")) {
                    player.method_7353(Texts.info("§7Webhook setup cancelled."), false);
                    return true;
                }
                String url = message.trim();
                // Only the prefix is checked; any text after it is accepted and stored as given.
                if (!url.startsWith("https://discord.com/api/webhooks/")) {
                    player.method_7353(Texts.error("Invalid webhook URL! Must start with https://discord.com/api/webhooks/"), false);
                    return true;
                }
                DiscordWebhook.setWebhookUrl(url);
                player.method_7353(Texts.success("§9Discord webhook URL set successfully! ✅"), false);
                // A test embed is sent right after storing the URL, so the new URL is used at
                // once.
                DiscordWebhook.sendEmbed(
                    "✅ Webhook Connected!",
                    "BravoTro webhook successfully connected by **" + player.method_7334().getName() + "**!",
                    0x00FF00
                );
            } catch (Exception e) {
                PokeShopMod.LOGGER.error("Error in WEBHOOK", e);
                player.method_7353(Texts.error("Something went wrong setting the webhook."), false);
            }
            return true;
        }

        return false;
    }

    /**
     * Gives a stack back to the player; when method_7394 on the inventory returns false, the stack
     * goes to method_7328 instead.
     */
    private static void returnItem(class_3222 player, class_1799 stack) {
        if (!player.method_31548().method_7394(stack)) {
            player.method_7328(stack, false);
        }
    }

    /**
     * Hands out amount units of a plain item in chunks no bigger than item.method_7882(); with 64
     * there, 150 units go out as 64, 64 and 22.
     */
    private static void giveItems(class_3222 player, class_2960 itemId, int amount) {
        class_1792 item = class_7923.field_41178.method_10223(itemId);
        int remaining = amount;
        // An amount of zero or below makes this loop not run, so nothing is given.
        while (remaining > 0) {
            int give = Math.min(remaining, item.method_7882());
            class_1799 stack = new class_1799(item, give);
            if (!player.method_31548().method_7394(stack)) {
                player.method_7328(stack, false);
            }
            remaining -= give;
        }
    }

    /**
     * Like giveItems but each chunk is copied from a template rebuilt from the entry's nbt, so
     * every unit carries the stored data.
     */
    private static void giveNbtItems(class_3222 player, ShopEntry entry, int amount) {
        try {
            class_1799 template = ShopManager.deserializeStack(entry.nbt, player.method_5682().method_30611());
            // An empty template falls back to plain items so the buyer still gets the right item
            // and count.
            if (template.method_7960()) {
                // Fallback to plain item
                giveItems(player, entry.itemId, amount);
                return;
            }
            int remaining = amount;
            while (remaining > 0) {
                // The chunk size comes from the template's method_7914(), and method_46651(give)
                // makes a new stack of that size from the template.
                int give = Math.min(remaining, template.method_7914());
                class_1799 stack = template.method_46651(give);
                if (!player.method_31548().method_7394(stack)) {
                    player.method_7328(stack, false);
                }
                remaining -= give;
            }
        } catch (Exception e) {
            giveItems(player, entry.itemId, amount);
        }
    }

    /**
     * Names an entry by its rebuilt stack when the data gives a non-empty stack, and by the
     * registry item's name otherwise or on any failure.
     */
    private static String getNbtDisplayName(class_3222 player, ShopEntry entry) {
        try {
            class_1799 stack = ShopManager.deserializeStack(entry.nbt, player.method_5682().method_30611());
            if (!stack.method_7960()) return stack.method_7964().getString();
        } catch (Exception ignored) {}
        return class_7923.field_41178.method_10223(entry.itemId).method_7848().getString();
    }
}
