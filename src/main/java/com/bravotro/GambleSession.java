/*
 * Runs multi-player Pokémon bets: a challenger invites targets, those who accept pick Pokémon to
 * stake, and once everyone is ready a countdown ends in a random draw that gives every staked
 * Pokémon to one winner. Sessions live in a static map keyed by session id, with a second map from
 * player to session id. Commands and the selection GUI call the public methods, while tick()
 * drives the response timeout and the countdown. Stakes are mirrored to a JSON file after each
 * change, so recoverPendingBets can hand them back to their owners after a restart, and offline
 * recipients are queued by name through PendingPokemonReturn.
 */
package com.bravotro;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

public class GambleSession {

    /**
     * Lifecycle is PENDING, then POKEMON_SELECT, then COUNTDOWN. DONE is set when too few
     * players accept or once the bet is resolved. setReady can move a session from COUNTDOWN back
     * to POKEMON_SELECT.
     */
    public enum SessionState {
        PENDING, POKEMON_SELECT, COUNTDOWN, DONE
    }

    /**
     * Mutable state of one bet. The challenger starts as accepted, while targets have no accepted
     * entry until they answer, so a missing key means undecided and false means declined.
     */
    public static class PokemonGambleSession {
        public UUID sessionId;
        public UUID challengerUUID;
        public List<UUID> targetUUIDs;
        public Map<UUID, List<String>> pokemonData = new HashMap<>();
        public Map<UUID, Boolean> ready = new HashMap<>();
        public Map<UUID, Boolean> accepted = new HashMap<>();
        public SessionState state = SessionState.PENDING;
        /**
         * Set to 5 when the countdown starts and lowered by one per tick() call; it is 0 before
         * any countdown.
         */
        public int countdownTicks = 0;
        public int pendingTicks = 20; // 20 seconds to respond
        /**
         * Set by cancelSession so a repeated cancel returns early; tick() also removes any session
         * still in the map with this flag.
         */
        public boolean cancelled = false;

        public PokemonGambleSession(UUID challengerUUID, List<UUID> targetUUIDs) {
            this.sessionId = UUID.randomUUID();
            this.challengerUUID = challengerUUID;
            // Copies the list, so later changes to the caller's list do not alter the invitees.
            this.targetUUIDs = new ArrayList<>(targetUUIDs);
            pokemonData.put(challengerUUID, new ArrayList<>());
            ready.put(challengerUUID, false);
            accepted.put(challengerUUID, true);
            for (UUID t : targetUUIDs) {
                pokemonData.put(t, new ArrayList<>());
                ready.put(t, false);
            }
        }

        /**
         * Challenger first, then targets in invitation order, whatever they answered; cleanup uses
         * this to clear every mapping.
         */
        public List<UUID> getAllParticipants() {
            List<UUID> all = new ArrayList<>();
            all.add(challengerUUID);
            all.addAll(targetUUIDs);
            return all;
        }

        /**
         * Same order as getAllParticipants, but only players whose accepted value is true; the
         * challenger is included because the constructor marks them accepted.
         */
        public List<UUID> getAcceptedParticipants() {
            List<UUID> all = new ArrayList<>();
            if (accepted.getOrDefault(challengerUUID, false)) all.add(challengerUUID);
            for (UUID t : targetUUIDs) {
                if (accepted.getOrDefault(t, false)) all.add(t);
            }
            return all;
        }

        /**
         * Checks only targets, since the challenger is accepted from the start; true as soon as
         * each target has any answer, accept or decline, and true at once when there are no
         * targets.
         */
        public boolean allDecided() {
            for (UUID t : targetUUIDs) {
                if (!accepted.containsKey(t)) return false;
            }
            return true;
        }

        /**
         * Declined and undecided players are ignored; e.g. accepted A and B with A ready and no
         * entry for B gives false, because getOrDefault falls back to false.
         */
        public boolean allReady() {
            for (UUID uuid : getAcceptedParticipants()) {
                if (!ready.getOrDefault(uuid, false)) return false;
            }
            return true;
        }
    }

    /**
     * All live sessions by session id; entries are removed on cancel, when too few players accept,
     * or by tick() after resolution.
     */
    private static final Map<UUID, PokemonGambleSession> SESSIONS = new HashMap<>();
    /**
     * Player UUID to the session they are in. The challenger is added on create and targets on
     * accept; removals use the two-argument remove, so a mapping already pointing at another
     * session is left alone.
     */
    private static final Map<UUID, UUID> PLAYER_SESSION = new HashMap<>();

    /**
     * Rewrites the whole recovery file from memory, writing only sessions in POKEMON_SELECT or
     * COUNTDOWN, since PENDING sessions hold no stakes and DONE ones are settled. Each entry keeps
     * the staked NBT strings grouped by owner UUID. Any error is logged and swallowed, so the
     * caller carries on and the file may lag behind memory.
     */
    private static void savePendingBets() {
        try {
            JsonObject root = new JsonObject();
            JsonArray sessions = new JsonArray();

            for (PokemonGambleSession session : SESSIONS.values()) {
                if (session.state != SessionState.POKEMON_SELECT && 
                    session.state != SessionState.COUNTDOWN) continue;

                JsonObject s = new JsonObject();
                s.addProperty("sessionId", session.sessionId.toString());

                JsonObject pokemonMap = new JsonObject();
                for (Map.Entry<UUID, List<String>> entry : session.pokemonData.entrySet()) {
                    JsonArray arr = new JsonArray();
                    for (String nbt : entry.getValue()) arr.add(nbt);
                    pokemonMap.add(entry.getKey().toString(), arr);
                }
                s.add("pokemonData", pokemonMap);
                sessions.add(s);
            }

            root.add("sessions", sessions);

            File dir = new File("config/bravotro");
            if (!dir.exists()) dir.mkdirs();

            // The writer truncates the old file, so sessions no longer in memory disappear from
            // it.
            try (FileWriter writer = new FileWriter("config/bravotro/gamble_pending.json")) {
                new GsonBuilder().setPrettyPrinting().create().toJson(root, writer);
            }
        } catch (Exception e) {
            PokeShopMod.LOGGER.error("Failed to save pending gamble bets", e);
        }
    }

    /**
     * Reads the file left by savePendingBets and returns each staked Pokémon to the player who
     * staked it, not to any winner, since those bets never finished. Only pokemonData is read; the
     * stored sessionId is not used. Online owners receive the Pokémon at once with a chat notice;
     * offline ones have it queued under their cached profile name, or "unknown" if the cache has
     * none.
     */
    public static void recoverPendingBets(MinecraftServer server) {
        try {
            File file = new File("config/bravotro/gamble_pending.json");
            if (!file.exists()) return;

            try (FileReader reader = new FileReader(file)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                JsonArray sessions = root.getAsJsonArray("sessions");

                for (JsonElement el : sessions) {
                    JsonObject s = el.getAsJsonObject();
                    JsonObject pokemonMap = s.getAsJsonObject("pokemonData");

                    for (Map.Entry<String, JsonElement> entry : pokemonMap.entrySet()) {
                        UUID ownerUUID = UUID.fromString(entry.getKey());
                        JsonArray arr = entry.getValue().getAsJsonArray();
                        for (JsonElement nbtEl : arr) {
                            String nbt = nbtEl.getAsString();
                            class_3222 player = server.method_3760().method_14602(ownerUUID);
                            if (player != null) {
                                PokemonListingManager.givePokemon(player, nbt, server);
                                player.method_7353(Texts.info("§7A Pokémon from an interrupted bet was returned to you."), false);
                            } else {
                                String name = server.method_3793().method_14512(ownerUUID).map(p -> p.getName()).orElse("unknown");
                                PendingPokemonReturn.add(name, nbt);
                            }
                        }
                    }
                }
            }
            // Deleted once all entries are handed out, so the same stakes are not returned again
            // on the next start.
            file.delete();
            PokeShopMod.LOGGER.info("Recovered pending gamble bets after crash.");
        } catch (Exception e) {
            PokeShopMod.LOGGER.error("Failed to recover pending gamble bets", e);
        }
    }

    /**
     * Registers a PENDING session and sends each target a message with clickable accept and
     * decline commands. Only the challenger is mapped in PLAYER_SESSION here; targets are mapped
     * when they accept.
     */
    public static void createPokemonSession(class_3222 challenger, List<class_3222> targets) {
        List<UUID> targetUUIDs = new ArrayList<>();
        for (class_3222 t : targets) targetUUIDs.add(t.method_5667());

        PokemonGambleSession session = new PokemonGambleSession(challenger.method_5667(), targetUUIDs);
        SESSIONS.put(session.sessionId, session);
        PLAYER_SESSION.put(challenger.method_5667(), session.sessionId);

        for (class_3222 target : targets) {
            class_5250 msg = class_2561.method_43470(
                    "§e" + challenger.method_7334().getName() +
                            " §7challenged you to a §dPokémon Bet§7!\n" +
                            "§7You have §b20 seconds §7to respond!\n");

            class_5250 accept = class_2561.method_43470("§a[✅ Accept]")
                    .method_10862(class_2583.field_24360
                            .method_10958(new class_2558(
                                    class_2558.class_2559.field_11750, "/gambleaccept")));

            class_5250 space = class_2561.method_43470(" ");

            class_5250 decline = class_2561.method_43470("§c[❌ Decline]")
                    .method_10862(class_2583.field_24360
                            .method_10958(new class_2558(
                                    class_2558.class_2559.field_11750, "/gamedecline")));

            target.method_7353(msg.method_10852(accept).method_10852(space).method_10852(decline), false);
        }

        challenger.method_7353(Texts.info("§7Challenge sent! Players have §b20 seconds §7to respond..."), false);
    }

    /**
     * Applies to the first PENDING session, in map iteration order, that lists the player as a
     * target and has no answer from them. The answer that completes all decisions moves the
     * session straight to selection without waiting for tick().
     */
    public static void acceptPokemonSession(class_3222 player) {
        PokemonGambleSession session = findPendingSessionForTarget(player.method_5667());
        if (session == null) { player.method_7353(Texts.error("No pending Pokémon gamble challenge."), false); return; }
        session.accepted.put(player.method_5667(), true);
        PLAYER_SESSION.put(player.method_5667(), session.sessionId);
        player.method_7353(Texts.success("You accepted the Pokémon bet!"), false);
        class_3222 challenger = player.method_5682().method_3760().method_14602(session.challengerUUID);
        if (challenger != null) challenger.method_7353(Texts.info(
                "§e" + player.method_7334().getName() + " §aaccepted the bet!"), false);
        if (session.allDecided()) startPokemonSelectPhase(session, player.method_5682());
    }

    public static void declinePokemonSession(class_3222 player) {
        PokemonGambleSession session = findPendingSessionForTarget(player.method_5667());
        if (session == null) { player.method_7353(Texts.error("No pending Pokémon gamble challenge."), false); return; }
        // Records false rather than removing the key, so allDecided counts the decline as an
        // answer.
        session.accepted.put(player.method_5667(), false);
        player.method_7353(Texts.info("You declined the Pokémon bet."), false);
        class_3222 challenger = player.method_5682().method_3760().method_14602(session.challengerUUID);
        if (challenger != null) challenger.method_7353(Texts.info(
                "§e" + player.method_7334().getName() + " §cdeclined the bet."), false);
        PLAYER_SESSION.remove(player.method_5667(), session.sessionId);
        if (session.allDecided()) startPokemonSelectPhase(session, player.method_5682());
    }

    /**
     * Fewer than two accepted players, counting the challenger, ends the bet: e.g. a challenger
     * and two targets who both decline leave one accepted player, so the session is dropped. No
     * stakes exist yet in PENDING, so nothing needs returning. Otherwise every online accepted
     * player gets the selection GUI for this session id.
     */
    private static void startPokemonSelectPhase(PokemonGambleSession session, MinecraftServer server) {
        List<UUID> accepted = session.getAcceptedParticipants();
        if (accepted.size() < 2) {
            class_3222 challenger = server.method_3760().method_14602(session.challengerUUID);
            if (challenger != null) challenger.method_7353(Texts.error("Not enough players accepted. Bet cancelled."), false);
            cleanup(session);
            // Drop the session so tick() does not cancel it again every tick
            session.state = SessionState.DONE;
            SESSIONS.remove(session.sessionId);
            return;
        }
        session.state = SessionState.POKEMON_SELECT;
        for (UUID uuid : accepted) {
            class_3222 p = server.method_3760().method_14602(uuid);
            if (p != null) GamblePokemonSelectGui.open(p, session.sessionId);
        }
    }

    /**
     * Appends one staked Pokémon as an NBT string and saves at once, so a crash after this point
     * still lets recoverPendingBets give it back. An unknown session id is ignored without saving.
     */
    public static void addPokemon(UUID playerUUID, String pokemonNbt, UUID sessionId) {
        PokemonGambleSession session = SESSIONS.get(sessionId);
        if (session == null) return;
        session.pokemonData.computeIfAbsent(playerUUID, k -> new ArrayList<>()).add(pokemonNbt);
        savePendingBets();
    }

    public static void removePokemon(UUID playerUUID, int index, UUID sessionId) {
        PokemonGambleSession session = SESSIONS.get(sessionId);
        if (session == null) return;
        List<String> list = session.pokemonData.get(playerUUID);
        // An index equal to or above the list size is ignored, as is a player with no list; the
        // save runs either way.
        if (list != null && index < list.size()) list.remove(index);
        savePendingBets();
    }

    /**
     * Records the player's flag and then branches. Unreadying during COUNTDOWN sends the session
     * back to POKEMON_SELECT, clears every accepted player's flag so all must ready again, and
     * returns before the allReady check. Otherwise the change is announced, and once all accepted
     * players are ready the countdown starts; a ready call that arrives while already in COUNTDOWN
     * restarts it at 5.
     */
    public static void setReady(UUID playerUUID, UUID sessionId, boolean ready, MinecraftServer server) {
        PokemonGambleSession session = SESSIONS.get(sessionId);
        if (session == null) return;
        session.ready.put(playerUUID, ready);

        // An offline player is named Unknown in the messages.
        String playerName = server.method_3760().method_14602(playerUUID) != null
                ? server.method_3760().method_14602(playerUUID).method_7334().getName()
                : "Unknown";

        if (!ready && session.state == SessionState.COUNTDOWN) {
            session.state = SessionState.POKEMON_SELECT;
            session.countdownTicks = 0;
            for (UUID uuid : session.getAcceptedParticipants())
                session.ready.put(uuid, false);
            for (UUID uuid : session.getAcceptedParticipants()) {
                class_3222 p = server.method_3760().method_14602(uuid);
                if (p != null) {
                    p.method_7353(Texts.error("§e" + playerName + " §cis no longer ready! Countdown cancelled — all players must ready again."), false);
                    // Only an open selection GUI is told to show the cleared ready state; other
                    // screens are left alone.
                    if (p.field_7512 instanceof GamblePokemonSelectGui gui)
                        gui.refreshReady(false);
                }
            }
            return;
        }

        for (UUID uuid : session.getAcceptedParticipants()) {
            class_3222 p = server.method_3760().method_14602(uuid);
            if (p != null) p.method_7353(Texts.info("§e" + playerName + (ready ? " §ais ready!" : " §7is no longer ready.")), false);
        }
        if (session.allReady()) startCountdown(session, server);
    }

    /**
     * Gives every stake back to its owner, closes the screens of online accepted players and
     * removes the session. The cancelled flag makes a repeated call return early, so stakes are
     * not handed out twice.
     */
    public static void cancelSession(UUID playerUUID, UUID sessionId, MinecraftServer server) {
        PokemonGambleSession session = SESSIONS.get(sessionId);
        if (session == null) return;
        if (session.cancelled) return;
        session.cancelled = true;

        String playerName = server.method_3760().method_14602(playerUUID) != null
                ? server.method_3760().method_14602(playerUUID).method_7334().getName() : "Unknown";

        returnAllPokemon(session, server);

        for (UUID uuid : session.getAcceptedParticipants()) {
            class_3222 p = server.method_3760().method_14602(uuid);
            if (p != null) {
                p.method_7353(Texts.error("§e" + playerName + " §ccancelled the Pokémon bet!"), false);
                if (p.field_7512 instanceof GamblePokemonSelectGui gui)
                    gui.setClosing(true);
                p.method_7346();
            }
            PLAYER_SESSION.remove(uuid, sessionId);
        }
        cleanup(session);
        SESSIONS.remove(sessionId);
        // Rewrites the recovery file without this session, so these Pokémon are not returned a
        // second time on the next recovery, while other sessions' stakes stay in it.
        savePendingBets();
    }

    /**
     * Sets a count of 5 that tick() lowers by one per call, and sends each online accepted player
     * a notice with a clickable cancel command.
     */
    private static void startCountdown(PokemonGambleSession session, MinecraftServer server) {
        session.state = SessionState.COUNTDOWN;
        session.countdownTicks = 5;
        for (UUID uuid : session.getAcceptedParticipants()) {
            class_3222 p = server.method_3760().method_14602(uuid);
            if (p != null) {
                class_5250 msg = class_2561.method_43470(
                        "§6All players ready! Coin flip in §c5 seconds§6! ");
                class_5250 cancel = class_2561.method_43470("§c[❌ Cancel]")
                        .method_10862(class_2583.field_24360.method_10958(new class_2558(
                                class_2558.class_2559.field_11750, "/gamblecancel")));
                p.method_7353(msg.method_10852(cancel), false);
            }
        }
    }

    /**
     * Advances every session by one step. It loops over a copy of SESSIONS because
     * startPokemonSelectPhase may remove a session while the loop runs. Cancelled and resolved
     * sessions are collected and removed after the loop.
     */
    public static void tick(MinecraftServer server) {
        List<UUID> toRemove = new ArrayList<>();

        for (Map.Entry<UUID, PokemonGambleSession> entry : new HashMap<>(SESSIONS).entrySet()) {
            PokemonGambleSession session = entry.getValue();

            // Handle pending state — countdown to decline
            if (session.state == SessionState.PENDING) {
                // Starting at 20, the reminder fires on the tenth call and the deadline on the
                // twentieth.
                session.pendingTicks--;

                // 10 seconds warning
                if (session.pendingTicks == 10) {
                    String challengerName = server.method_3760().method_14602(session.challengerUUID) != null
                        ? server.method_3760().method_14602(session.challengerUUID).method_7334().getName()
                        : "Someone";

                    for (UUID t : session.targetUUIDs) {
                        // Only targets who have not answered get the reminder.
                        if (!session.accepted.containsKey(t)) {
                            class_3222 p = server.method_3760().method_14602(t);
                            if (p != null) {
                                class_5250 msg = class_2561.method_43470(
                                    "§c⚠ §710 seconds left to respond to §e" + challengerName + "§7's Pokémon Bet!\n");
                                class_5250 accept = class_2561.method_43470("§a[✅ Accept]")
                                    .method_10862(class_2583.field_24360.method_10958(
                                        new class_2558(
                                            class_2558.class_2559.field_11750, "/gambleaccept")));
                                class_5250 space = class_2561.method_43470(" ");
                                class_5250 decline = class_2561.method_43470("§c[❌ Decline]")
                                    .method_10862(class_2583.field_24360.method_10958(
                                        new class_2558(
                                            class_2558.class_2559.field_11750, "/gamedecline")));
                                p.method_7353(msg.method_10852(accept).method_10852(space).method_10852(decline), false);
                            }
                        }
                    }
                }

                // Marks every silent target as declined, which makes allDecided true, then hands
                // the session to startPokemonSelectPhase, which either cancels it or opens
                // selection.
                if (session.pendingTicks <= 0) {
                    for (UUID t : session.targetUUIDs) {
                        if (!session.accepted.containsKey(t)) {
                            session.accepted.put(t, false);
                            class_3222 p = server.method_3760().method_14602(t);
                            if (p != null) p.method_7353(Texts.error("You didn't respond in time — auto declined."), false);
                            PLAYER_SESSION.remove(t, session.sessionId);
                        }
                    }
                    startPokemonSelectPhase(session, server);
                }
                // PENDING sessions skip the cancel and countdown checks below.
                continue;
            }

            // Handle cancelled sessions
            if (session.cancelled) { toRemove.add(entry.getKey()); continue; }
            // POKEMON_SELECT sessions wait here until setReady starts the countdown.
            if (session.state != SessionState.COUNTDOWN) continue;

            // From 5, calls one to four announce 4, 3, 2 and 1 seconds, and the fifth call reaches
            // 0 and resolves.
            session.countdownTicks--;
            if (session.countdownTicks == 4 || session.countdownTicks == 3 ||
                    session.countdownTicks == 2 || session.countdownTicks == 1) {
                for (UUID uuid : session.getAcceptedParticipants()) {
                    class_3222 p = server.method_3760().method_14602(uuid);
                    if (p != null) p.method_7353(Texts.info(
                            "§eCoin flip in §c" + session.countdownTicks + " §eseconds!"), false);
                }
            }
            if (session.countdownTicks <= 0) {
                resolvePokemonGamble(session, server);
                toRemove.add(entry.getKey());
            }
        }

        // cleanup drops the players' PLAYER_SESSION entries, so getPlayerSession no longer reports
        // this session for them.
        for (UUID id : toRemove) {
            PokemonGambleSession session = SESSIONS.get(id);
            if (session != null) cleanup(session);
            SESSIONS.remove(id);
        }
    }

    /**
     * Picks one accepted player at random and gives them every staked Pokémon from all players'
     * lists. An offline winner's prizes are queued under their cached profile name, or Unknown.
     * Each online participant's screen is closed with a win or loss message, and every player in
     * the server's list gets an announcement.
     */
    private static void resolvePokemonGamble(PokemonGambleSession session, MinecraftServer server) {
        List<UUID> participants = session.getAcceptedParticipants();
        // With no accepted players nothing is drawn and the state stays as it was; tick() still
        // removes the session afterwards.
        if (participants.isEmpty()) return;

        // e.g. three participants give nextInt(3), an index from 0 to 2, each with equal chance.
        UUID winnerUUID = participants.get(new Random().nextInt(participants.size()));
        class_3222 winner = server.method_3760().method_14602(winnerUUID);
        String winnerName = winner != null ? winner.method_7334().getName()
                : server.method_3793().method_14512(winnerUUID).map(p -> p.getName()).orElse("Unknown");

        for (Map.Entry<UUID, List<String>> entry : session.pokemonData.entrySet()) {
            for (String nbt : entry.getValue()) {
                if (winner != null) {
                    PokemonListingManager.givePokemon(winner, nbt, server);
                } else {
                    PendingPokemonReturn.add(winnerName, nbt);
                }
            }
        }

        for (UUID uuid : participants) {
            class_3222 p = server.method_3760().method_14602(uuid);
            if (p != null) {
                if (p.field_7512 instanceof GamblePokemonSelectGui gui)
                    gui.setClosing(true);
                p.method_7346();
                if (uuid.equals(winnerUUID)) {
                    p.method_7353(Texts.success("§a🎉 You WON the Pokémon bet! All Pokémon sent to your party/PC!"), false);
                } else {
                    p.method_7353(Texts.error("§c😢 You LOST! §e" + winnerName + " §cwon everything!"), false);
                }
            }
        }

        for (class_3222 p : server.method_3760().method_14571()) {
            p.method_7353(Texts.info("§6[Gamble] §e" + winnerName + " §awon a Pokémon bet!"), false);
        }

        // Drop this session from the recovery file after successful resolution
        session.state = SessionState.DONE;
        savePendingBets();
    }

    /**
     * Sends each list back to the player whose UUID keys it, looking the owner up once per list.
     */
    private static void returnAllPokemon(PokemonGambleSession session, MinecraftServer server) {
        for (Map.Entry<UUID, List<String>> entry : session.pokemonData.entrySet()) {
            class_3222 p = server.method_3760().method_14602(entry.getKey());
            for (String nbt : entry.getValue()) {
                if (p != null) {
                    PokemonListingManager.givePokemon(p, nbt, server);
                } else {
                    String name = server.method_3793().method_14512(entry.getKey())
                            .map(gp -> gp.getName()).orElse("unknown");
                    PendingPokemonReturn.add(name, nbt);
                }
            }
        }
    }

    /**
     * Covers every invited player, not only accepted ones, and uses the two-argument remove, so a
     * player already mapped to another session keeps that mapping.
     */
    private static void cleanup(PokemonGambleSession session) {
        for (UUID uuid : session.getAllParticipants()) PLAYER_SESSION.remove(uuid, session.sessionId);
    }

    /**
     * Returns the first match in HashMap order, or null when the player has no unanswered PENDING
     * invite.
     */
    private static PokemonGambleSession findPendingSessionForTarget(UUID targetUUID) {
        for (PokemonGambleSession session : SESSIONS.values()) {
            if (session.state == SessionState.PENDING &&
                    session.targetUUIDs.contains(targetUUID) &&
                    !session.accepted.containsKey(targetUUID)) return session;
        }
        return null;
    }

    /**
     * Lookups for other code; they return null when the id is unknown or the player is in no
     * session.
     */
    public static PokemonGambleSession getSession(UUID sessionId) { return SESSIONS.get(sessionId); }
    public static UUID getPlayerSession(UUID playerUUID) { return PLAYER_SESSION.get(playerUUID); }
}
