/*
 * Runs CD bets between a challenger and one or more targets. createSession records a session and
 * sends each target Accept and Decline buttons that run /gambleaccept or /gamedecline. accept and
 * decline record each answer, and tick counts the session down and auto-declines whoever has not
 * answered. Once every target has answered or time runs out, resolve draws one winner at random
 * from the online players who accepted, moves the stake from each loser to the winner and drops
 * the session. SESSIONS holds sessions by id and PLAYER_SESSION points each involved player at a
 * session, so the two maps are updated together.
 */
package com.bravotro;

import com.mojang.authlib.GameProfile;

import java.math.BigInteger;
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

public class GambleCdManager {

    /**
     * One bet: the challenger, the targets and each answer. accepted holds true for accept and
     * false for decline, and a target with no entry has not answered yet.
     */
    public static class CdGambleSession {
        public UUID sessionId;
        public UUID challengerUUID;
        public String challengerName;
        public List<UUID> targetUUIDs;
        public Map<UUID, Boolean> accepted = new HashMap<>();
        public long amount;
        public boolean resolved = false;
        /**
         * Drops by one per tick call, not per game tick. At 10 a reminder goes out and at 0
         * unanswered targets are auto-declined, so the 20 and 10 seconds in the messages match
         * only when tick is called once a second.
         */
        public int pendingTicks = 20; // 20 seconds

        public CdGambleSession(UUID challengerUUID, String challengerName, List<UUID> targetUUIDs, long amount) {
            this.sessionId = UUID.randomUUID();
            this.challengerUUID = challengerUUID;
            this.challengerName = challengerName;
            // Copied, so later changes to the caller's list do not alter the session's targets.
            this.targetUUIDs = new ArrayList<>(targetUUIDs);
            this.amount = amount;
            // The challenger counts as already accepted, so one accepting target is enough for a
            // draw. allDecided ignores the challenger and checks only the targets.
            this.accepted.put(challengerUUID, true);
        }

        /**
         * Returns the challenger plus every target whose answer is true, in HashMap order.
         * Declined and silent targets are left out.
         */
        public List<UUID> getAcceptedParticipants() {
            List<UUID> list = new ArrayList<>();
            for (Map.Entry<UUID, Boolean> e : accepted.entrySet()) {
                if (Boolean.TRUE.equals(e.getValue())) list.add(e.getKey());
            }
            return list;
        }

        /**
         * True once every target has an entry, true or false. With an empty target list it is true
         * at once.
         */
        public boolean allDecided() {
            for (UUID t : targetUUIDs) {
                if (!accepted.containsKey(t)) return false;
            }
            return true;
        }
    }

    /**
     * Keyed by sessionId. An entry is removed by cleanup or by tick once the session ends.
     */
    private static final Map<UUID, CdGambleSession> SESSIONS = new HashMap<>();
    /**
     * Player UUID to the session that most recently named them. A later createSession overwrites
     * the entry, so a player in two bets reaches only the newer one through accept or decline.
     */
    private static final Map<UUID, UUID> PLAYER_SESSION = new HashMap<>();

    public static void createSession(class_3222 challenger, List<class_3222> targets, long amount) {
        List<UUID> targetUUIDs = new ArrayList<>();
        for (class_3222 t : targets) targetUUIDs.add(t.method_5667());

        CdGambleSession session = new CdGambleSession(
                challenger.method_5667(),
                challenger.method_7334().getName(),
                targetUUIDs, amount);

        SESSIONS.put(session.sessionId, session);
        PLAYER_SESSION.put(challenger.method_5667(), session.sessionId);
        for (UUID t : targetUUIDs) {
            PLAYER_SESSION.put(t, session.sessionId);
        }

        // Send challenge to each target with clickable buttons
        for (class_3222 target : targets) {
            // The balance here only shapes the message and button. accept checks it again, since
            // it can change before the player answers.
            BigInteger targetBalance = CobbleDollarsHook.getBalance(target);
            boolean canAfford = targetBalance.compareTo(BigInteger.valueOf(amount)) >= 0;

            class_5250 msg = class_2561.method_43470(
                    "§e" + challenger.method_7334().getName() + " §7challenged you to a §6CD Bet§7!\n" +
                    "§7Amount: §b" + amount + " CD\n" +
                    "§7You have §b20 seconds §7to respond!\n" +
                    (canAfford ? "" : "§c⚠ You don't have enough CD!\n"));

            // A target who can't cover the stake gets a grey Accept with a plain style and no
            // click event, so clicking it runs nothing. Decline stays clickable either way.
            class_5250 accept = class_2561.method_43470(
                    canAfford ? "§a[✅ Accept]" : "§7[✅ Accept]")
                    .method_10862(canAfford ? class_2583.field_24360.method_10958(
                            new class_2558(
                                    class_2558.class_2559.field_11750, "/gambleaccept"))
                            : class_2583.field_24360);

            class_5250 space = class_2561.method_43470(" ");

            class_5250 decline = class_2561.method_43470("§c[❌ Decline]")
                    .method_10862(class_2583.field_24360.method_10958(
                            new class_2558(
                                    class_2558.class_2559.field_11750, "/gamedecline")));

            // The message, Accept, a space and Decline are appended into a single text, so they
            // arrive together.
            target.method_7353(msg.method_10852(accept).method_10852(space).method_10852(decline), false);
        }

        challenger.method_7353(Texts.info("§7Challenge sent! Bet: §b" + amount + " CD§7. Players have §b20 seconds §7to respond..."), false);
    }

    /**
     * Looks up the player's session through PLAYER_SESSION and refuses when there is none, it has
     * ended, or the stake is no longer covered. Otherwise it records true and resolves once all
     * targets have answered.
     */
    public static void accept(class_3222 player) {
        UUID sessionId = PLAYER_SESSION.get(player.method_5667());
        if (sessionId == null) {
            player.method_7353(Texts.error("No pending CD gamble challenge."), false);
            return;
        }
        CdGambleSession session = SESSIONS.get(sessionId);
        if (session == null || session.resolved) {
            player.method_7353(Texts.error("Gamble session expired."), false);
            return;
        }

        // Check if player can afford
        BigInteger balance = CobbleDollarsHook.getBalance(player);
        // Example: with a stake of 500 and a balance of 499, compareTo gives -1 and the accept is
        // refused. The target stays undecided, so they can still decline or time out.
        if (balance.compareTo(BigInteger.valueOf(session.amount)) < 0) {
            player.method_7353(Texts.error("You don't have enough CD! Need " + session.amount + " CD, you have " + balance + " CD."), false);
            return;
        }

        // Overwrites any earlier answer. The PLAYER_SESSION entry stays, so a repeated accept just
        // writes true again.
        session.accepted.put(player.method_5667(), true);
        player.method_7353(Texts.success("You accepted the §b" + session.amount + " CD §abet!"), false);

        // Null when the challenger is not online, in which case the notice is skipped and the
        // session is unaffected.
        class_3222 challenger = player.method_5682().method_3760().method_14602(session.challengerUUID);
        if (challenger != null) {
            challenger.method_7353(Texts.info("§e" + player.method_7334().getName() + " §aaccepted the bet!"), false);
        }

        // The last target to answer triggers resolve directly, so tick skips fully answered
        // sessions.
        if (session.allDecided()) {
            resolve(session, player.method_5682());
        }
    }

    /**
     * Uses the same lookups as accept, but records false and makes no balance check.
     */
    public static void decline(class_3222 player) {
        UUID sessionId = PLAYER_SESSION.get(player.method_5667());
        if (sessionId == null) {
            player.method_7353(Texts.error("No pending CD gamble challenge."), false);
            return;
        }
        CdGambleSession session = SESSIONS.get(sessionId);
        if (session == null || session.resolved) {
            player.method_7353(Texts.error("Gamble session expired."), false);
            return;
        }

        session.accepted.put(player.method_5667(), false);
        player.method_7353(Texts.info("You declined the CD bet."), false);

        class_3222 challenger = player.method_5682().method_3760().method_14602(session.challengerUUID);
        if (challenger != null) {
            challenger.method_7353(Texts.info("§e" + player.method_7334().getName() + " §cdeclined the bet."), false);
        }

        // The decliner is freed at once, so hasPendingSession turns false for them and a later
        // accept reports no pending challenge.
        PLAYER_SESSION.remove(player.method_5667());

        if (session.allDecided()) {
            resolve(session, player.method_5682());
        }
    }

    /**
     * Iterates over a copy of SESSIONS, because resolve calls cleanup, which removes from SESSIONS
     * during the loop. Removing from the map being iterated would throw
     * ConcurrentModificationException.
     */
    public static void tick(MinecraftServer server) {
        List<UUID> toRemove = new ArrayList<>();
        for (Map.Entry<UUID, CdGambleSession> entry : new HashMap<>(SESSIONS).entrySet()) {
            CdGambleSession session = entry.getValue();
            if (session.resolved) {
                toRemove.add(entry.getKey());
                continue;
            }
            // A fully answered session is not counted down.
            if (session.allDecided()) continue;
            session.pendingTicks--;

            // Warning at 10 seconds before timeout
            if (session.pendingTicks == 10) {
                for (UUID t : session.targetUUIDs) {
                    if (!session.accepted.containsKey(t)) {
                        class_3222 p = server.method_3760().method_14602(t);
                        if (p != null) {
                            class_5250 msg = class_2561.method_43470(
                                    "§c⚠ §710 seconds left to respond to §e" + session.challengerName + "§7's bet of §b" + session.amount + " CD§7!\n");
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

            // At zero every silent target is recorded as false, which makes allDecided true.
            // resolve then draws among those who accepted.
            if (session.pendingTicks <= 0) {
                // Auto-decline targets that have not responded
                for (UUID t : session.targetUUIDs) {
                    if (!session.accepted.containsKey(t)) {
                        session.accepted.put(t, false);
                        class_3222 p = server.method_3760().method_14602(t);
                        if (p != null) {
                            p.method_7353(Texts.error("You didn't respond in time — auto declined."), false);
                        }
                        // The two-argument remove drops the mapping only while it still points to
                        // this session.
                        PLAYER_SESSION.remove(t, session.sessionId);
                    }
                }
                resolve(session, server);
                toRemove.add(entry.getKey());
            }
        }
        // After resolve has run cleanup, get returns null here and only SESSIONS.remove has an
        // effect. The player mappings are cleared here only for a session still present.
        for (UUID id : toRemove) {
            CdGambleSession session = SESSIONS.get(id);
            if (session != null) {
                PLAYER_SESSION.remove(session.challengerUUID);
                for (UUID t : session.targetUUIDs) PLAYER_SESSION.remove(t);
            }
            SESSIONS.remove(id);
        }
    }

    /**
     * Runs at most once per session. The flag is set before any check, so a cancelled bet also
     * counts as resolved.
     */
    private static void resolve(CdGambleSession session, MinecraftServer server) {
        if (session.resolved) return;
        session.resolved = true;

        List<UUID> participants = session.getAcceptedParticipants();
        // Whoever has logged off since accepting is out of the draw: only online players can pay
        // or be paid.
        participants.removeIf(uuid -> server.method_3760().method_14602(uuid) == null);
        // Fewer than 2 means no target accepted, or too few of them are still online.
        if (participants.size() < 2) {
            // On the cancel paths no money moves. Here only the challenger is told.
            class_3222 challenger = server.method_3760().method_14602(session.challengerUUID);
            if (challenger != null) challenger.method_7353(Texts.error("Not enough players accepted. Bet cancelled."), false);
            cleanup(session);
            return;
        }

        // Check all participants can still afford
        for (UUID uuid : participants) {
            // Every participant is online after the filter above, so p is not null here. A single
            // short balance cancels the whole bet before any withdrawal, so nobody pays unless all
            // can.
            class_3222 p = server.method_3760().method_14602(uuid);
            if (p != null) {
                BigInteger balance = CobbleDollarsHook.getBalance(p);
                if (balance.compareTo(BigInteger.valueOf(session.amount)) < 0) {
                    // Cancel — send message with player name
                    for (UUID u : participants) {
                        class_3222 pp = server.method_3760().method_14602(u);
                        if (pp != null) {
                            pp.method_7353(Texts.error("§e" + p.method_7334().getName() + " §cno longer has enough CD! Bet cancelled."), false);
                        }
                    }
                    cleanup(session);
                    return;
                }
            }
        }

        // Random winner
        UUID winnerUUID = participants.get(new Random().nextInt(participants.size()));
        // nextInt(size) gives each participant, the challenger included, the same chance. The
        // profile lookup and then Unknown are used only when the winner is no longer found online.
        class_3222 winner = server.method_3760().method_14602(winnerUUID);
        String winnerName = winner != null ? winner.method_7334().getName() :
                server.method_3793().method_14512(winnerUUID).map(GameProfile::getName).orElse("Unknown");

        // Withdraw the stake from each online loser
        long totalWinnings = 0;
        // totalWinnings counts only stakes actually withdrawn. Example: a stake of 100 with 3
        // online participants gives two withdrawals, so totalWinnings is 200.
        for (UUID uuid : participants) {
            if (uuid.equals(winnerUUID)) continue;
            class_3222 loser = server.method_3760().method_14602(uuid);
            if (loser != null) {
                CobbleDollarsHook.withdraw(loser, session.amount);
                totalWinnings += session.amount;
                loser.method_7353(Texts.error("§c😢 You LOST! §e" + winnerName + " §cwon §b" + session.amount + " CD §cfrom you!"), false);
            }
        }

        // Winner gets all
        if (winner != null) {
            // The winner's own stake is never withdrawn, so the deposit is only the others'
            // stakes. The pot shown adds that stake back: 200 + 100 = 300.
            CobbleDollarsHook.deposit(winner, totalWinnings);
            long totalPot = totalWinnings + session.amount;
            winner.method_7353(Texts.success("§a🎉 You WON §b+" + totalWinnings + " CD §a(total pot: §b" + totalPot + " CD§a)!"), false);
        }

        // Broadcast
        long totalPot = totalWinnings + session.amount;
        // Every listed player gets the result, not only the participants.
        for (class_3222 p : server.method_3760().method_14571()) {
            p.method_7353(Texts.info("§6[Gamble] §e" + winnerName + " §awon §b" + totalPot + " CD §ain a coin flip!"), false);
        }

        cleanup(session);
    }

    /**
     * Called on every exit path of resolve. It removes the session and its still-matching player
     * mappings.
     */
    private static void cleanup(CdGambleSession session) {
        SESSIONS.remove(session.sessionId);
        // A player named in a newer bet since keeps their mapping to it.
        PLAYER_SESSION.remove(session.challengerUUID, session.sessionId);
        for (UUID t : session.targetUUIDs) PLAYER_SESSION.remove(t, session.sessionId);
    }

    /**
     * True from createSession until the player declines, is auto-declined or the session is
     * cleaned up. It does not look at the session's state.
     */
    public static boolean hasPendingSession(UUID playerUUID) {
        return PLAYER_SESSION.containsKey(playerUUID);
    }
}
