/*
 * Builds and runs a six-row, 54-slot menu in which a player stakes party Pokémon into a shared
 * gamble session identified by sessionId. setup clears every slot and redraws it from the session
 * held by GambleSession and from the viewer's Cobblemon party: the party on the top row, the
 * viewer's own bet below it, other accepted participants' bets in the middle rows and controls on
 * the bottom row. method_7593 turns slot indexes into session changes (cancel, ready toggle, add,
 * take back), then redraws this menu and, through refreshOthers, the same menu of each other
 * participant who has it open. The closing flag keeps the method_7595 override from cancelling the
 * session once closing has been set by the cancel button or by setClosing.
 */
package com.bravotro;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.pokemon.EVs;
import com.cobblemon.mod.common.pokemon.IVs;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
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
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_3917;
import net.minecraft.class_5455;
import net.minecraft.class_9334;

public class GamblePokemonSelectGui extends class_1707 {

    private final class_1277 inv;
    private final UUID sessionId;
    private final class_3222 viewer;
    /**
     * Local copy of this viewer's ready flag; it sets the ready button's look and blocks bet edits
     * while true, and refreshReady lets outside code overwrite it.
     */
    private boolean isReady = false;
    /**
     * Once true, the method_7595 override no longer cancels the session.
     */
    private boolean closing = false;

    // Slots 0-5: player's party | Slots 9-17: player's bet
    // Slot 45: cancel | 48: status | 49: ready
    private static final int CANCEL_SLOT = 45;
    private static final int STATUS_SLOT = 48;
    private static final int READY_SLOT = 49;

    public GamblePokemonSelectGui(int syncId, class_1661 playerInv, class_3222 viewer, UUID sessionId) {
        // The 54-slot inventory is created inline for the superclass, so the inv field is read
        // back through method_7629 rather than kept from an argument.
        super(class_3917.field_17327, syncId, playerInv, new class_1277(54), 6);
        this.inv = (class_1277) method_7629();
        this.viewer = viewer;
        this.sessionId = sessionId;
        // Drawing here needs the session to exist already; if it does not, setup leaves the grid
        // empty.
        setup();
    }

    /**
     * Outside code sets this before ending the menu on purpose, so the override below does not
     * treat that as a cancel.
     */
    public void setClosing(boolean closing) { this.closing = closing; }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        // Cancels only when closing is still false, the session exists and its state is neither
        // DONE nor COUNTDOWN; closing is set before cancelSession so this path cannot run twice
        // for this menu.
        if (!closing) {
            GambleSession.PokemonGambleSession session = GambleSession.getSession(sessionId);
            if (session == null) return;
            if (session.state == GambleSession.SessionState.DONE) return;
            if (session.state == GambleSession.SessionState.COUNTDOWN) return;
            closing = true;
            GambleSession.cancelSession(player.method_5667(), sessionId, player.method_5682());
        }
    }

    /**
     * Redraws so the ready button matches a flag decided elsewhere; unlike the ready click, this
     * does not call GambleSession.setReady.
     */
    public void refreshReady(boolean ready) {
        this.isReady = ready;
        setup();
    }

    public void setup() {
        // Every slot is emptied first, so a taken-back bet or an emptied party slot shows nothing
        // after a redraw instead of its old item.
        for (int i = 0; i < 54; i++) inv.method_5447(i, class_1799.field_8037);

        GambleSession.PokemonGambleSession session = GambleSession.getSession(sessionId);
        if (session == null) return;

        // The server registry access is needed to decode and encode the NBT strings that bets are
        // stored as.
        class_5455 reg = viewer.method_5682().method_30611();

        // === PLAYER'S OWN PARTY (slots 0-5) ===
        try {
            PartyStore party = Cobblemon.INSTANCE.getStorage().getParty(viewer);

            // Party position i maps directly to menu slot i, and a null entry leaves that slot
            // empty, so a click on slot i in method_7593 reads the same party position.
            for (int i = 0; i < 6; i++) {
                Pokemon pokemon = party.get(i);
                if (pokemon != null) {
                    class_1799 stack = new class_1799(class_1802.field_8574);
                    stack.method_57379(class_9334.field_49631,
                            class_2561.method_43470(
                                    "§e" + pokemon.getSpecies().getName() +
                                    " §7Lv." + pokemon.getLevel() +
                                    (pokemon.getShiny() ? " §6✨" : "") +
                                    "\n§7Nature: §f" + pokemon.getNature().getName().method_12832() +
                                    "\n§7IVs: §f" + getIvString(pokemon) +
                                    "\n§7EVs: §f" + getEvString(pokemon) +
                                    "\n§7Moves: §f" + getMoveString(pokemon) +
                                    "\n§aClick to add to bet"));
                    inv.method_5447(i, stack);
                }
            }
        } catch (Exception e) {
            // A failure loading the party is only logged; the rest of the menu is still drawn.
            PokeShopMod.LOGGER.error("Failed to load party for gamble", e);
        }

        // Divider slots 6-8
        class_1799 div1 = new class_1799(class_1802.field_8736);
        div1.method_57379(class_9334.field_49631,
                class_2561.method_43470("§fYour Party ↑ | Your Bet ↓"));
        for (int i = 6; i < 9; i++) inv.method_5447(i, div1);

        // === PLAYER'S OWN BET (slots 9-17) ===
        List<String> myBet = session.pokemonData.getOrDefault(viewer.method_5667(), new ArrayList<>());
        // Only the first nine bet entries fit in slots 9-17. Slot 9+i always shows list index i,
        // even when an earlier entry fails to decode, which the take-back click relies on to find
        // the right entry.
        for (int i = 0; i < myBet.size() && i < 9; i++) {
            try {
                Pokemon pokemon = PokemonListingManager.pokemonFromNbt(myBet.get(i), reg);
                if (pokemon != null) {
                    class_1799 stack = new class_1799(class_1802.field_8840);
                    stack.method_57379(class_9334.field_49631,
                            class_2561.method_43470(
                                    "§d" + pokemon.getSpecies().getName() +
                                    " §7Lv." + pokemon.getLevel() +
                                    (pokemon.getShiny() ? " §6✨" : "") +
                                    "\n§7Nature: §f" + pokemon.getNature().getName().method_12832() +
                                    "\n§7IVs: §f" + getIvString(pokemon) +
                                    "\n§cClick to take back"));
                    inv.method_5447(9 + i, stack);
                }
            } catch (Exception e) {
                PokeShopMod.LOGGER.error("Failed to load bet pokemon", e);
            }
        }

        // Spectator divider slots 18-26
        class_1799 div2 = new class_1799(class_1802.field_8871);
        div2.method_57379(class_9334.field_49631,
                class_2561.method_43470("§7─── Other Players' Bets (View Only) ───"));
        for (int i = 18; i < 27; i++) inv.method_5447(i, div2);

        // Other players' bets (slots 27-44)
        int slotOffset = 27;
        // slotOffset is shared across all other participants and stops before 45, so slots 27-44
        // fill in participant order; for example, two opponents with 12 and 10 decoded bets show
        // 12 then only 6. Only entries that decode to a Pokémon take a slot.
        for (UUID uuid : session.getAcceptedParticipants()) {
            if (uuid.equals(viewer.method_5667())) continue;
            class_3222 other = viewer.method_5682()
                    .method_3760().method_14602(uuid);
            // A participant the server cannot find by UUID is labelled Unknown.
            String otherName = other != null ? other.method_7334().getName() : "Unknown";
            List<String> theirBet = session.pokemonData.getOrDefault(uuid, new ArrayList<>());
            for (int i = 0; i < theirBet.size() && slotOffset < 45; i++) {
                try {
                    Pokemon pokemon = PokemonListingManager.pokemonFromNbt(theirBet.get(i), reg);
                    if (pokemon != null) {
                        class_1799 stack = new class_1799(class_1802.field_8803);
                        stack.method_57379(class_9334.field_49631,
                                class_2561.method_43470(
                                        "§e" + otherName + "§7's bet:\n§b" +
                                        pokemon.getSpecies().getName() +
                                        " §7Lv." + pokemon.getLevel() +
                                        (pokemon.getShiny() ? " §6✨" : "") +
                                        "\n§7Nature: §f" + pokemon.getNature().getName().method_12832() +
                                        "\n§7IVs: §f" + getIvString(pokemon) +
                                        "\n§7EVs: §f" + getEvString(pokemon) +
                                        "\n§7Moves: §f" + getMoveString(pokemon)));
                        inv.method_5447(slotOffset++, stack);
                    }
                } catch (Exception e) {
                    PokeShopMod.LOGGER.error("Failed to load other bet pokemon", e);
                }
            }
        }

        // Bottom row filler
        class_1799 filler = new class_1799(class_1802.field_8871);
        filler.method_57379(class_9334.field_49631, class_2561.method_43470(" "));
        // The whole bottom row gets the blank filler first; cancel, status and ready then
        // overwrite slots 45, 48 and 49.
        for (int i = 45; i <= 53; i++) inv.method_5447(i, filler);

        // Cancel
        class_1799 cancel = new class_1799(class_1802.field_8077);
        cancel.method_57379(class_9334.field_49631,
                class_2561.method_43470("§cCancel Bet"));
        inv.method_5447(CANCEL_SLOT, cancel);

        // Status
        StringBuilder sb = new StringBuilder("§7Ready status:\n");
        // Lists every accepted participant, the viewer included; a UUID missing from session.ready
        // counts as not ready.
        for (UUID uuid : session.getAcceptedParticipants()) {
            class_3222 p = viewer.method_5682().method_3760().method_14602(uuid);
            String name = p != null ? p.method_7334().getName() : "Unknown";
            boolean rdy = session.ready.getOrDefault(uuid, false);
            sb.append(rdy ? "§a✔ " : "§c✘ ").append(name).append("\n");
        }
        class_1799 status = new class_1799(class_1802.field_8407);
        status.method_57379(class_9334.field_49631, class_2561.method_43470(sb.toString()));
        inv.method_5447(STATUS_SLOT, status);

        // Ready button
        class_1799 ready = new class_1799(isReady ? class_1802.field_19049 : class_1802.field_19058);
        ready.method_57379(class_9334.field_49631,
                class_2561.method_43470(isReady ? "§a✔ READY\n§7Click to unready" : "§c✘ NOT READY\n§7Click when ready"));
        inv.method_5447(READY_SLOT, ready);
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        class_3222 serverPlayer = (class_3222) player;
        // Negative slot indexes are ignored before any session lookup.
        if (slotIndex < 0) return;

        GambleSession.PokemonGambleSession session = GambleSession.getSession(sessionId);
        if (session == null) return;

        // Cancel and ready are handled before the COUNTDOWN check below, so both still act during
        // a countdown; only bet edits are blocked then.
        if (slotIndex == CANCEL_SLOT) {
            closing = true;
            GambleSession.cancelSession(serverPlayer.method_5667(), sessionId, serverPlayer.method_5682());
            return;
        }

        if (slotIndex == STATUS_SLOT) return;

        if (slotIndex == READY_SLOT) {
            // Flips the local flag first and reports the new value to GambleSession, then redraws
            // so the button and the status list update.
            isReady = !isReady;
            GambleSession.setReady(serverPlayer.method_5667(), sessionId, isReady,
                    serverPlayer.method_5682());
            setup();
            return;
        }

        if (session.state == GambleSession.SessionState.COUNTDOWN) return;

        // Add from party (slots 0-5)
        if (slotIndex < 6) {
            // A ready player must unready before changing the bet, so a stake cannot change after
            // being confirmed.
            if (isReady) {
                serverPlayer.method_7353(Texts.error("Unready first to change your bet!"), false);
                return;
            }
            try {
                PartyStore party = Cobblemon.INSTANCE.getStorage().getParty(serverPlayer);
                Pokemon pokemon = party.get(slotIndex);
                if (pokemon != null) {
                    class_5455 reg = serverPlayer.method_5682().method_30611();
                    // The Pokémon is encoded before it leaves the party, so if encoding throws, it
                    // stays in the party and the player gets an error message instead.
                    String nbt = PokemonListingManager.pokemonToNbt(pokemon, reg);
                    party.remove(pokemon);
                    GambleSession.addPokemon(serverPlayer.method_5667(), nbt, sessionId);
                    setup();
                    // Refresh other players' views so they see the new bet
                    refreshOthers(session, serverPlayer);
                }
            } catch (Exception e) {
                serverPlayer.method_7353(Texts.error("Failed to add Pokémon."), false);
                PokeShopMod.LOGGER.error("Failed to add pokemon to gamble", e);
            }

        // Remove from bet (slots 9-17)
        } else if (slotIndex >= 9 && slotIndex < 18) {
            if (isReady) {
                serverPlayer.method_7353(Texts.error("Unready first to change your bet!"), false);
                return;
            }
            // Bet slot 9 maps to list index 0; the index < size check ignores clicks on empty bet
            // slots.
            int index = slotIndex - 9;
            List<String> myBet = session.pokemonData.getOrDefault(
                    serverPlayer.method_5667(), new ArrayList<>());
            if (index < myBet.size()) {
                // The NBT string is read before removal from the session so the same data can be
                // given back to the player.
                String nbt = myBet.get(index);
                GambleSession.removePokemon(serverPlayer.method_5667(), index, sessionId);
                PokemonListingManager.givePokemon(serverPlayer, nbt, serverPlayer.method_5682());
                setup();
                // Refresh other players' views so they see the removed pokemon
                refreshOthers(session, serverPlayer);
            }
        }
    }

    /**
     * Redraws the menu of each other accepted participant whose open menu, held in field_7512, is
     * a GamblePokemonSelectGui; players the server cannot find and those with another menu open
     * are skipped.
     */
    private void refreshOthers(GambleSession.PokemonGambleSession session,
                                class_3222 except) {
        for (UUID uuid : session.getAcceptedParticipants()) {
            if (uuid.equals(except.method_5667())) continue;
            class_3222 p = except.method_5682()
                    .method_3760().method_14602(uuid);
            if (p != null && p.field_7512 instanceof GamblePokemonSelectGui gui) {
                gui.setup();
            }
        }
    }

    @Override
    public boolean method_7597(class_1657 player) { return true; }

    private String getIvString(Pokemon pokemon) {
        IVs ivs = pokemon.getIvs();
        // Gives a fixed six-stat line in the order HP, ATK, DEF, SPA, SPD, SPE, such as "HP:31
        // ATK:0 DEF:12 SPA:31 SPD:5 SPE:20".
        return "HP:" + ivs.getOrDefault(Stats.HP) +
               " ATK:" + ivs.getOrDefault(Stats.ATTACK) +
               " DEF:" + ivs.getOrDefault(Stats.DEFENCE) +
               " SPA:" + ivs.getOrDefault(Stats.SPECIAL_ATTACK) +
               " SPD:" + ivs.getOrDefault(Stats.SPECIAL_DEFENCE) +
               " SPE:" + ivs.getOrDefault(Stats.SPEED);
    }

    private String getEvString(Pokemon pokemon) {
        EVs evs = pokemon.getEvs();
        // Same layout and stat order as getIvString, read from the EVs instead.
        return "HP:" + evs.getOrDefault(Stats.HP) +
               " ATK:" + evs.getOrDefault(Stats.ATTACK) +
               " DEF:" + evs.getOrDefault(Stats.DEFENCE) +
               " SPA:" + evs.getOrDefault(Stats.SPECIAL_ATTACK) +
               " SPD:" + evs.getOrDefault(Stats.SPECIAL_DEFENCE) +
               " SPE:" + evs.getOrDefault(Stats.SPEED);
    }

    private String getMoveString(Pokemon pokemon) {
        StringBuilder moves = new StringBuilder();
        // Joins move names with ", " by adding the separator only once the builder already holds
        // text; an empty move set gives an empty string.
        pokemon.getMoveSet().forEach(move -> {
            if (moves.length() > 0) moves.append(", ");
            moves.append(move.getName());
        });
        return moves.toString();
    }

    public static void open(class_3222 player, UUID sessionId) {
        // An anonymous factory supplies the fixed title and, in createMenu, a new
        // GamblePokemonSelectGui bound to sessionId for the player it receives, cast to
        // class_3222.
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() {
                return class_2561.method_43470("§d🎯 Pokémon Bet — Select your Pokémon");
            }
            @Override
            public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 p) {
                return new GamblePokemonSelectGui(syncId, playerInv, (class_3222) p, sessionId);
            }
        });
    }
}
