/*
 * Builds a 54-slot chest menu for editing one gacha pool's rewards. setup() redraws every slot
 * from live state. That state is the pool, fetched by id, which supplies the first 18 entries as
 * removable icons, plus copies of the viewer's party and first nine inventory slots, and a control
 * row. The click handler either removes an entry or closes the menu and passes the chosen CD, item
 * or Pokémon data to a chat session, which collects the amount or chance. Removing an entry saves
 * and redraws, and hands reserved rewards back for non-server pools. Adding from a non-server pool
 * takes the item or Pokémon from the player before the chat session starts, while server pools
 * take nothing. open() supplies the title and a factory that constructs the menu for the player.
 */
package com.bravotro;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.pokemon.EVs;
import com.cobblemon.mod.common.pokemon.IVs;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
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
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_3917;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/**
 * Edit gacha rewards GUI:
 *   Slots 0-17:  Current rewards list — click to REMOVE
 *   Slots 18-26: "Your Party" divider
 *   Slots 27-32: Party Pokemon
 *   Slots 33-35: "Inventory" divider
 *   Slots 36-44: First 9 player inventory slots
 *   Row 5 (45-53): Back(45), Add CD(46), Add Item in hand(47), Info(49)
 */
public class GachaRewardEditGui extends class_1707 {

    /**
     * Control slots of the bottom row; slots 48 and 50-53 only hold filler, and clicks on them
     * pass every branch of the click handler without effect.
     */
    private static final int BACK_SLOT     = 45;
    private static final int ADD_CD_SLOT   = 46;
    private static final int ADD_ITEM_SLOT = 47;
    private static final int INFO_SLOT     = 49;

    private final class_1277 inv;
    /**
     * The pool is looked up by this id on every redraw and click rather than held, so a pool that
     * no longer exists makes both return early.
     */
    private final UUID            poolId;
    private final class_3222 viewer;

    public GachaRewardEditGui(int syncId, class_1661 playerInv, class_3222 viewer, UUID poolId) {
        // Six rows of nine match the 54-slot container handed to the superclass, which is cast
        // back into inv on the next line.
        super(class_3917.field_17327, syncId, playerInv, new class_1277(54), 6);
        this.inv    = (class_1277) method_7629();
        this.viewer = viewer;
        this.poolId = poolId;
        setup();
    }

    public void setup() {
        // Clearing all 54 slots first matters on redraws: after removing one of six entries, slot
        // 5 would otherwise keep the old sixth icon.
        for (int i = 0; i < 54; i++) inv.method_5447(i, class_1799.field_8037);

        GachaPool pool = GachaManager.getPool(poolId);
        // With no pool the menu stays fully blank, with no Back button either.
        if (pool == null) return;

        // Slots 0-17: Current rewards — click to remove
        List<GachaEntry> entries = pool.entries;
        // Entries beyond the 18th get no icon and cannot be removed here, though the info
        // tooltip's reward count still includes them.
        for (int i = 0; i < entries.size() && i < 18; i++) {
            GachaEntry entry = entries.get(i);
            // The switch expression has to cover every reward type; each type maps to one icon
            // stack.
            class_1799 stack = switch (entry.type) {
                case ITEM -> {
                    class_1799 s;
                    if (entry.hasItemNbt()) {
                        // The serialized stack is preferred so the icon keeps its data; an empty
                        // result or any exception falls back to a plain stack built from itemId.
                        try { s = ShopManager.deserializeStack(entry.itemNbt, viewer.method_5682().method_30611());
                                if (s.method_7960()) s = new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829(entry.itemId)));
                        } catch (Exception e) { s = new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829(entry.itemId))); }
                    } else { s = new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829(entry.itemId))); }
                    yield s;
                }
                case POKEMON -> new class_1799(class_1802.field_8803);
                case CD      -> new class_1799(class_1802.field_8695);
            };
            // Each icon carries the entry's own tooltip text plus a removal hint, joined by a
            // newline.
            stack.method_57379(class_9334.field_49631,
                    class_2561.method_43470(entry.getTooltip() + "\n§cClick to remove"));
            inv.method_5447(i, stack);
        }

        // Slots 18-26: Divider "Your Party"
        class_1799 div = new class_1799(class_1802.field_8157);
        div.method_57379(class_9334.field_49631, class_2561.method_43470("§7── Your Party — click to add Pokémon ──"));
        for (int i = 18; i < 27; i++) inv.method_5447(i, div);

        // Slots 27-32: Party Pokémon
        try {
            // A failed party lookup is logged and leaves slots 27-32 empty, while the rest of the
            // menu still draws.
            PartyStore party = Cobblemon.INSTANCE.getStorage().getParty(viewer);
            for (int i = 0; i < 6; i++) {
                Pokemon p = party.get(i);
                if (p != null) {
                    class_1799 s = new class_1799(class_1802.field_8574);
                    s.method_57379(class_9334.field_49631, class_2561.method_43470(
                            "§e" + p.getSpecies().getName() + " §7Lv." + p.getLevel()
                                    + (p.getShiny() ? " §6✨" : "") + "\n§aClick to add to gacha"));
                    // Party index i lands in slot 27 + i, and the click handler reverses this with
                    // slotIndex - 27. Empty party positions leave their slot blank.
                    inv.method_5447(27 + i, s);
                }
            }
        } catch (Exception e) { PokeShopMod.LOGGER.error("Failed to load party for gacha", e); }

        // Slots 33-35: Divider "Inventory"
        class_1799 div2 = new class_1799(class_1802.field_8157);
        div2.method_57379(class_9334.field_49631, class_2561.method_43470("§7── Inventory — click item to add ──"));
        for (int i = 33; i < 36; i++) inv.method_5447(i, div2);

        // Slots 36-44: Player inventory items
        int invSlot = 0;
        // Slot 36 + n shows inventory index n for n from 0 to 8, stopping early if the inventory
        // is smaller.
        for (int i = 36; i < 45 && invSlot < viewer.method_31548().method_5439(); i++, invSlot++) {
            class_1799 item = viewer.method_31548().method_5438(invSlot);
            if (!item.method_7960()) {
                // A copy gets the tooltip so the player's real stack is left unchanged.
                class_1799 display = item.method_7972();
                String name = item.method_7964().getString();
                display.method_57379(class_9334.field_49631, class_2561.method_43470("§f" + name + "\n§aClick to add to gacha"));
                inv.method_5447(i, display);
            }
        }

        // Bottom row
        class_1799 filler = new class_1799(class_1802.field_8871);
        filler.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
        // Filler goes in first so the four control icons placed below overwrite their slots.
        for (int i = 45; i <= 53; i++) inv.method_5447(i, filler);
        
        class_1799 back = new class_1799(class_1802.field_8107);
        back.method_57379(class_9334.field_49631, class_2561.method_43470("§cBack"));
        inv.method_5447(BACK_SLOT, back);

        class_1799 addCd = new class_1799(class_1802.field_8695);
        addCd.method_57379(class_9334.field_49631, class_2561.method_43470(
                "§6+ Add CD Reward\n§7Click to add a CD reward\n" +
                        (pool.isServer ? "§7Server: CD not taken" : "§7CD will be taken from you upfront")
        ));
        inv.method_5447(ADD_CD_SLOT, addCd);

        class_1799 addItem = new class_1799(class_1802.field_8143);
        addItem.method_57379(class_9334.field_49631, class_2561.method_43470(
                "§a+ Add Item in Hand\n§7Hold an item and click\n§7(Enchants/names preserved!)"
        ));
        inv.method_5447(ADD_ITEM_SLOT, addItem);

        class_1799 info = new class_1799(class_1802.field_8407);
        // Both chances are formatted to one decimal, so a total of 72.5 shows "72.5%".
        info.method_57379(class_9334.field_49631, class_2561.method_43470(
                "§7Total chance: §e" + String.format("%.1f", pool.getTotalChance()) + "%\n" +
                        "§7Nothing chance: §e" + String.format("%.1f", pool.getNothingChance()) + "%\n" +
                        "§7Rewards: §f" + pool.entries.size()
        ));
        inv.method_5447(INFO_SLOT, info);
    }

    /**
     * Clicks are handled by slot index alone; negative indices are ignored, and the pool is
     * re-fetched so a vanished pool makes every click a no-op.
     */
    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        class_3222 sp = (class_3222) player;
        if (slotIndex < 0) return;

        GachaPool pool = GachaManager.getPool(poolId);
        if (pool == null) return;

        if (slotIndex == BACK_SLOT) {
            sp.method_7346();
            // Back closes this menu and reopens the pool's make menu with the same server flag.
            GachaMakeGui.open(sp, pool, pool.isServer);
            return;
        }

        if (slotIndex == ADD_CD_SLOT) {
            sp.method_7346();
            sp.method_7353(Texts.info("§7Type the §6CD amount §7for this reward:"), false);
            // The CD amount is asked for in chat after the menu closes, so this menu does not add
            // the entry itself.
            ChatPriceSession.startGachaCdRewardSession(sp, poolId);
            return;
        }

        if (slotIndex == ADD_ITEM_SLOT) {
            // The whole held stack becomes the reward, not a single item.
            class_1799 held = sp.method_6047();
            if (held.method_7960()) {
                sp.method_7353(Texts.error("Hold an item in your hand first!"), false);
                return;
            }
            // NBT, id and count are read before the stack is shrunk. The chat prompt name is also
            // read before the shrink below empties the stack. For a held stack of 16, amount is 16
            // and the shrink leaves it empty.
            String nbt    = ShopManager.serializeStack(held, sp.method_5682().method_30611());
            String itemId = class_7923.field_41178.method_10221(held.method_7909()).toString();
            int    amount = held.method_7947();
            sp.method_7346();
            sp.method_7353(Texts.info("§7Type the §echance §7(0-100) for §f" + held.method_7964().getString() + "§7:"), false);
            // For server pools the held stack is left untouched, so the reward is a copy.
            if (!pool.isServer) held.method_7934(amount);
            ChatPriceSession.startGachaItemChanceSession(sp, poolId, itemId, amount, nbt);
            return;
        }

        // Info is display only.
        if (slotIndex == INFO_SLOT) return;

        // Slots 0-17: Click to remove reward
        if (slotIndex < 18) {
            // Clicks on empty reward slots do nothing and skip the save. Slot index equals list
            // index because setup lays entries out from slot 0 in order.
            if (slotIndex < pool.entries.size()) {
                GachaEntry removed = pool.entries.remove(slotIndex);
                // Return reserved items to player
                if (!pool.isServer && removed.type == GachaEntry.RewardType.CD && removed.inStock) {
                    CobbleDollarsHook.deposit(sp, removed.cdAmount);
                    sp.method_7353(Texts.info("§b" + removed.cdAmount + " CD §7returned to you."), false);
                }
                if (!pool.isServer && removed.type == GachaEntry.RewardType.POKEMON && removed.inStock) {
                    PokemonListingManager.givePokemon(sp, removed.pokemonData, sp.method_5682());
                    sp.method_7353(Texts.info("§7Pokémon returned to your party/PC."), false);
                }
                if (!pool.isServer && removed.type == GachaEntry.RewardType.ITEM && removed.inStock) {
                    // The returned stack is rebuilt from the serialized data and re-counted to
                    // itemAmount, so an entry stored with amount 16 returns 16 items. An empty or
                    // failing deserialize falls back to a plain stack of that count.
                    class_1799 stack;
                    if (removed.hasItemNbt()) {
                        try {
                            stack = ShopManager.deserializeStack(removed.itemNbt, sp.method_5682().method_30611());
                            if (stack.method_7960()) {
                                stack = new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829(removed.itemId)), removed.itemAmount);
                            } else {
                                stack = stack.method_46651(removed.itemAmount);
                            }
                        } catch (Exception e) {
                            stack = new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829(removed.itemId)), removed.itemAmount);
                        }
                    } else {
                        stack = new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829(removed.itemId)), removed.itemAmount);
                    }
                    // When the inventory insert reports failure, the stack goes to method_7328
                    // instead of being discarded.
                    if (!sp.method_31548().method_7394(stack)) {
                        sp.method_7328(stack, false);
                    }
                    sp.method_7353(Texts.info("§7Item returned to your inventory."), false);
                }
                // Any removal, server pool or not, is saved and then redrawn in the still-open
                // menu.
                GachaManager.save();
                setup();
            }
            return;
        }

        // Slots 27-32: Click party Pokémon to add
        if (slotIndex >= 27 && slotIndex <= 32) {
            // Reverses setup's mapping, so slot 27 is party index 0.
            int partySlot = slotIndex - 27;
            try {
                class_5455 reg = sp.method_5682().method_30611();
                PartyStore party = Cobblemon.INSTANCE.getStorage().getParty(sp);
                Pokemon p = party.get(partySlot);
                // An empty party position does nothing and the menu stays open.
                if (p != null) {
                    sp.method_7346();
                    sp.method_7353(Texts.info("§7Type the §echance §7(0-100) for §e" + p.getSpecies().getName() + "§7:"), false);
                    // Everything about the Pokémon is read before party.remove below takes it
                    // from the party.
                    String data = PokemonListingManager.pokemonToNbt(p, reg);
                    
                    String speciesName = p.getSpecies().getName();
                    String nickname = p.getNickname() != null ? p.getNickname().getString() : "";
                    int level = p.getLevel();
                    boolean shiny = p.getShiny();
                    String gender = p.getGender().name();
                    String nature = p.getNature().getName().method_12832();
                    
                    StringBuilder moves = new StringBuilder();
                    p.getMoveSet().forEach(move -> {
                        if (moves.length() > 0) moves.append(", ");
                        moves.append(move.getName());
                    });
                    
                    IVs ivs = p.getIvs();
                    String ivsStr = "HP:" + ivs.getOrDefault(Stats.HP) + " ATK:" + ivs.getOrDefault(Stats.ATTACK) + " DEF:" + ivs.getOrDefault(Stats.DEFENCE)
                            + " SPA:" + ivs.getOrDefault(Stats.SPECIAL_ATTACK) + " SPD:" + ivs.getOrDefault(Stats.SPECIAL_DEFENCE) + " SPE:" + ivs.getOrDefault(Stats.SPEED);
                    EVs evs = p.getEvs();
                    String evsStr = "HP:" + evs.getOrDefault(Stats.HP) + " ATK:" + evs.getOrDefault(Stats.ATTACK) + " DEF:" + evs.getOrDefault(Stats.DEFENCE)
                            + " SPA:" + evs.getOrDefault(Stats.SPECIAL_ATTACK) + " SPD:" + evs.getOrDefault(Stats.SPECIAL_DEFENCE) + " SPE:" + evs.getOrDefault(Stats.SPEED);
                    
                    // Only non-server pools take the Pokémon out of the party, and only after
                    // every value above has been read from it.
                    if (!pool.isServer) party.remove(p);
                    
                    // The chat session receives the serialized Pokémon plus its readable summary
                    // and completes the add once a chance is typed.
                    ChatPriceSession.startGachaPokemonChanceSession(sp, poolId, data, speciesName, nickname, level, shiny, gender, nature, moves.toString(), ivsStr, evsStr);
                }
            } catch (Exception e) {
                // Any failure while reading or removing reports a single generic error.
                sp.method_7353(Texts.error("Failed to read party."), false);
            }
            return;
        }

        // Slots 36-44: Click player inventory item to add
        if (slotIndex >= 36 && slotIndex <= 44) {
            // The live inventory is read at click time, so if the inventory changed since the last
            // draw, the current stack at that index is used rather than the icon shown.
            int invIdx = slotIndex - 36;
            class_1799 item = sp.method_31548().method_5438(invIdx);
            if (!item.method_7960()) {
                String itemId  = class_7923.field_41178.method_10221(item.method_7909()).toString();
                int    amount  = item.method_7947();
                // Id, count and serialized form are all taken before the stack is cleared below.
                String nbt     = ShopManager.serializeStack(item, sp.method_5682().method_30611());
                sp.method_7346();
                sp.method_7353(Texts.info("§7Type the §echance §7(0-100) for §f" + item.method_7964().getString() + "§7:"), false);
                if (!pool.isServer) {
                    // Non-server pools clear that whole inventory index; server pools leave it,
                    // making the reward a copy.
                    sp.method_31548().method_5441(invIdx);
                }
                ChatPriceSession.startGachaItemChanceSession(sp, poolId, itemId, amount, nbt);
            }
        }
    }

    @Override public boolean method_7597(class_1657 p) { return true; }

    public static void open(class_3222 player, UUID poolId) {
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() {
                GachaPool pool = GachaManager.getPool(poolId);
                // The pool is read when the title is built, and a missing pool shows "Unknown".
                return class_2561.method_43470("§a🎁 Edit Rewards: " + (pool != null ? pool.name : "Unknown"));
            }

            @Override
            public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 p) {
                // The factory casts the player to the server player type the constructor requires.
                return new GachaRewardEditGui(syncId, playerInv, (class_3222) p, poolId);
            }
        });
    }
}
