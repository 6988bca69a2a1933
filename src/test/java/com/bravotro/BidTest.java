/*
 * Tests the bid features end to end through one shared Harness, whose run method takes scripted
 * commands such as join, click, say, money and tick and returns output lines tagged with each
 * player's name. A local HTTP server from host.DiscordReceiver collects every embed the mod posts.
 * The setup callback points webhook.json at that server's port and seeds LISTINGS with Cara's
 * expired Ponyta, which carries Dan's bid. All tests share the server, the embeds and the listings
 * file, so each test uses its own players. The assertions show each bid as 5% above the minimum or
 * current price, rounded up.
 */
package com.bravotro;

import static com.bravotro.PokeSteps.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_3312;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 8, 11-14: /nobid, List for Bid, Bid Market, Edit Bid Listings and bid expiry, with the Discord webhook. */
class BidTest {
    /**
     * A CopyOnWriteArrayList, because the receiver adds embeds on its server's threads while the
     * tests stream over the list.
     */
    static final List<JsonObject> embeds = new CopyOnWriteArrayList<>();
    static HttpServer http;
    static Harness h;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below through
        // getAddress().getPort().
        http = host.DiscordReceiver.start(0, embeds::add);
        h = Harness.start(() -> {
            Harness.write("config/bravotro/webhook.json",
                    "{\"url\": \"http://127.0.0.1:" + http.getAddress().getPort() + "/\"}");
            // An earlier run: Cara listed Ponyta for bid, Dan bid 53 CD, both left before it expired.
            UUID cara = UUID.nameUUIDFromBytes("OfflinePlayer:Cara".getBytes(StandardCharsets.UTF_8));
            // Cara's UUID is built from "OfflinePlayer:" plus her name, like Dan's below. The
            // usercache entry makes her known by name and UUID, although she does not join before
            // the expiry tick.
            new class_3312(Path.of("usercache.json")).add(new GameProfile(cara, "Cara"));
            PokemonListing ponyta = new PokemonListing(cara, "Cara", "{\"species\":\"Ponyta\",\"level\":9}",
                    "Ponyta", null, 9, false, "MALE", "hardy", "", "", "", 50, true, false);
            ponyta.placeBid(UUID.nameUUIDFromBytes("OfflinePlayer:Dan".getBytes(StandardCharsets.UTF_8)), "Dan");
            // 25 × 3,600,000 ms is 25 hours, so the listing is already past the 24-hour limit when
            // the server reads it.
            ponyta.listedTime -= 25 * 3600_000L;
            Harness.write(LISTINGS, new Gson().toJson(List.of(ponyta)));
        });
    }

    @AfterAll
    static void stop() { http.stop(0); }

    /** Waits for an embed with this title whose description contains text. */
    static void embed(String title, String text) throws InterruptedException {
        // poll, from PokeSteps, retries the check, and its message lists every embed received so
        // far. Polling is needed because sendEmbed posts asynchronously, so an embed can arrive
        // after the command output.
        poll(() -> embeds.stream().anyMatch(e -> e.get("title").getAsString().equals(title)
                && e.get("description").getAsString().contains(text)), title + " " + text + " in " + embeds);
    }

    /** Opens the Bid Market for p and clicks the listing whose name contains text. */
    static String bid(String p, String text) {
        // trading opens screen 3 for p and returns its printout; slot picks from it the number of
        // the item whose label contains text, and the click runs as p.
        return h.run(p + " click " + slot(trading(h, p, 3), p, text));
    }

    @Test
    void nobidTogglesNewBidAnnouncements() {
        h.run("join Nia", "join Ned", "join Nell");
        // /nobid is a per-player toggle: only Ned's announcements go off, so Nell still gets the
        // next one.
        assertTrue(h.run("Ned /nobid").contains("[Ned] Bid announcements OFF."));
        String out = list(h, "Nia", "growlithe", true, 50);
        assertTrue(out.contains("[Nell] [New Bid] Nia listed Growlithe for bid! Min price: 50 CD"), out);
        assertFalse(out.contains("[Ned] [New Bid]"), out);
        assertTrue(h.run("Ned /nobid").contains("[Ned] Bid announcements ON."));
        out = list(h, "Nia", "vulpix", true, 50);
        assertTrue(out.contains("[Ned] [New Bid] Nia listed Vulpix for bid! Min price: 50 CD"), out);
    }

    @Test
    void listForBidAnnouncesAndPostsEmbed() throws Exception {
        h.run("join Lia", "join Lou", "Lia pokemon charmander 12");
        String out = trading(h, "Lia", 7);
        assertTrue(out.contains("[Lia] screen: ➕ List for Bid"), out);
        // In the List for Bid screen, slot 36 holds the party Charmander, and its label warns that
        // the listing cannot be taken back.
        assertTrue(out.contains("[Lia]   36: minecraft:egg x1 \"Charmander Lv.12 | Click to list for bid | ⚠ Cannot be taken back!\""), out);
        // The click opens a chat prompt, and the next message, 100, is taken as the minimum price.
        out = h.run("Lia click 36", "Lia say 100", "Lia inv");
        assertTrue(out.contains("[Lia] Type the minimum bid price for Charmander in chat:"), out);
        assertTrue(out.contains("[Lia] Charmander is now listed for bid with minimum price 100 CD!"), out);
        assertTrue(out.contains("[Lou] [New Bid] Lia listed Charmander for bid! Min price: 100 CD"), out);
        // With no party 0 line, Charmander has left Lia's party; with no <Lia> line, the typed
        // price was taken by the session and not broadcast as chat.
        assertFalse(out.contains("party 0") || out.contains("<Lia>"), out);
        assertTrue(read(LISTINGS).contains("\"pokemonName\": \"Charmander\""));
        embed("🔨 New Bid Listing!", "**Lia** listed **Charmander** for bid!\nMin price: **100 CD**\nLevel: 12");
        out = trading(h, "Lou", 3);
        assertTrue(out.contains("[Lou] screen: 🔨 Bid Market — Page 1"), out);
        // slot fails unless a Bid Market item carries this label, so Lou sees the new listing with
        // no bids.
        slot(out, "Lou", "Charmander | No bids yet | Level: 12");
    }

    @Test
    void bidsRiseFivePercentAndOutbidIsPosted() throws Exception {
        h.run("join Bea", "join Bart", "join Cleo", "Bart money 62", "Cleo money 500");
        list(h, "Bea", "squirtle", true, 60);
        // Bart holds 62 CD, one short of the first bid on a 60 CD minimum: 60 × 1.05 = 63.
        assertTrue(bid("Bart", "Seller: Bea").contains("[Bart] Not enough CD! Next bid is 63 CD."));
        h.run("Bart money 100");
        String out = bid("Bart", "Seller: Bea");
        assertTrue(out.contains("[Bart] You bid 63 CD on Squirtle!"), out);
        assertTrue(out.contains("[Cleo] [Bid] Bart bid 63 CD on Squirtle!"), out);
        // A repeat bid by the current leader and a bid by the seller are both refused.
        assertTrue(bid("Bart", "Seller: Bea").contains("[Bart] You are already the highest bidder!"));
        assertTrue(bid("Bea", "Seller: Bea").contains("[Bea] You can't bid on your own listing!"));
        out = bid("Cleo", "Seller: Bea");
        // The next bid after 63 is 63 × 1.05 = 66.15, rounded up to 67; the one after it, 67 ×
        // 1.05 = 70.35, shows as 71.
        assertTrue(out.contains("[Cleo] You bid 67 CD on Squirtle!"), out);
        slot(out, "Cleo", "Squirtle | 🏆 Winning: Cleo |");
        assertTrue(out.contains("| Current Bid: 67 CD | Min Price: 60 CD | Next Bid: 71 CD |"), out);
        // The outbid embed names Bart, the bidder who lost the lead, along with the new price and
        // the new bidder.
        embed("⚠️ Outbid!", "**Bart** was outbid on **Squirtle**!\nNew price: **67 CD**\nBidder: **Cleo**");
        out = h.run("Bart inv", "Cleo inv");
        // Both balances are unchanged after bidding, so placing a bid takes no CD; payment comes
        // at settlement.
        assertTrue(out.contains("[Bart]   balance: 100 CD") && out.contains("[Cleo]   balance: 500 CD"), out);
    }

    @Test
    void editBidListingsShowsOwnListingsAndRefusesTakeBack() {
        h.run("join Eda", "join Edd");
        // With no listings of her own, Eda's Edit Bid Listings screen shows only a barrier at slot
        // 22.
        assertTrue(trading(h, "Eda", 19).contains("[Eda]   22: minecraft:barrier x1 \"You have no active bid listings.\""));
        list(h, "Eda", "bulbasaur", true, 40);
        list(h, "Edd", "oddish", true, 40);
        String out = trading(h, "Eda", 19);
        assertTrue(out.contains("[Eda] screen: ✏️ Edit Bid Listings"), out);
        assertTrue(out.contains("[Eda]   0: minecraft:ender_eye x1 \"Bulbasaur | No bids yet |"), out);
        assertTrue(out.contains("| Seller: Eda | ⚠ Cannot be taken back\""), out);
        // Edd's Oddish is absent, and nothing follows at slot 1 after the screen title, so only
        // Eda's own listing is shown.
        assertFalse(out.contains("Oddish") || out.substring(out.indexOf("Edit Bid Listings\n")).contains("[Eda]   1: "), out);
        // Clicking her listing only sends the refusal; the missing party 0 line shows that
        // Bulbasaur did not come back.
        out = h.run("Eda click 0", "Eda inv");
        assertTrue(out.contains("[Eda] You cannot take back Bulbasaur once it's listed for bid!"), out);
        assertFalse(out.contains("party 0"), out);
        assertTrue(trading(h, "Eda", 19).contains("[Eda]   0: minecraft:ender_eye x1 \"Bulbasaur"));
    }

    @Test
    void expiredBidsSettleOnTick12000() throws Exception {
        h.run("join Wes", "join Win", "join Nob", "join Off", "join Ow", "join Ola", "Win money 200", "Ow money 200");
        // party records the text of party slot 0 before the listing, so later equality checks
        // prove the same Pokémon came back or was delivered.
        String pidgey = party(list(h, "Wes", "pidgey", true, 100), "Wes", 0);
        String rattata = party(list(h, "Nob", "rattata", true, 50), "Nob", 0);
        String zubat = party(list(h, "Off", "zubat", true, 100), "Off", 0);
        String paras = party(list(h, "Ola", "paras", true, 30), "Ola", 0);
        // Win bids 105 CD (100 × 1.05) on Wes's Pidgey and Ow bids 105 CD on Off's Zubat; Rattata
        // and Paras get no bids.
        bid("Win", "Seller: Wes");
        bid("Ow", "Seller: Off");
        // Off, Ow and Ola go offline, so their side of the settlement has to be delivered when
        // they return.
        h.run("leave Off", "leave Ow", "leave Ola");
        for (PokemonListing l : PokemonListingManager.getBidListings())   // setup: age the four listings past 24 h
            if (Set.of("Wes", "Nob", "Off", "Ola").contains(l.sellerName)) l.listedTime -= 25 * 3600_000L;

        h.run("tick 12000");   // settled within that tick, on the server thread
        String f = read(LISTINGS);
        // All five listings, the seeded Ponyta included, are gone from the file after the single
        // tick.
        assertTrue(!f.contains("Pidgey") && !f.contains("Rattata") && !f.contains("Zubat") && !f.contains("Paras")
                && !f.contains("Ponyta"), f);
        String out = h.out() + h.run("Win inv", "Wes inv", "Nob inv");
        assertTrue(out.contains("[Win] You won the bid for Pidgey! Check your party/PC."), out);
        assertTrue(out.contains("[Wes] Your Pidgey was sold for 105 CD!"), out);
        assertTrue(out.contains("[Nob] [Bid Ended] Win won Pidgey for 105 CD!"), out);
        assertTrue(out.contains("[Nob] Nobody bid on your Rattata. Returned to your party/PC."), out);
        // Win paid 105 out of 200, leaving 95; Wes started with nothing and now has 105.
        assertTrue(out.contains("[Win]   balance: 95 CD") && out.contains("[Wes]   balance: 105 CD"), out);
        assertEquals(pidgey, party(out, "Win", 0));
        assertEquals(rattata, party(out, "Nob", 0));
        embed("🏆 Bid Won!", "**Win** won the bid for **Pidgey**!\nFinal price: **105 CD**\nSeller: **Wes**");

        out = h.run("join Off", "Off inv", "join Ow", "Ow inv", "join Ola", "Ola inv");
        // Off's sale notice was queued while he was offline and is shown under the Shop
        // Notifications header on join.
        assertTrue(out.contains("[Off] --- Shop Notifications ---\n[Off] Your Zubat was sold for 105 CD!"), out);
        assertTrue(out.contains("[Off]   balance: 105 CD"), out);
        assertTrue(out.contains("[Ow] You won the bid for Zubat for 105 CD! Check your party/PC."), out);
        assertTrue(out.contains("[Ow] 1 Pokémon have been returned to your party/PC from expired listings."), out);
        assertTrue(out.contains("[Ow]   balance: 95 CD"), out);   // charged while offline
        // The Zubat that Off listed is the Pokémon now in Ow's party slot 0.
        assertEquals(zubat, party(out, "Ow", 0));
        assertTrue(out.contains("[Ola] Nobody bid on your Paras. It has been returned."), out);
        assertEquals(paras, party(out, "Ola", 0));
        // Only Dan's Ponyta (he is still offline) is left to give.
        assertEquals(Set.of("dan"), JsonParser.parseString(read("config/bravotro/pending_pokemon.json")).getAsJsonObject().keySet());
        out = h.run("join Cara", "Cara inv");   // known only from an earlier run, so paid while offline
        assertTrue(out.contains("[Cara] Your Ponyta was sold for 53 CD!"), out);
        // 53 CD is Dan's bid on a 50 CD minimum: 50 × 1.05 = 52.5, rounded up.
        assertTrue(out.contains("[Cara]   balance: 53 CD"), out);
        // Rejoining shows no returned message, so a pending delivery is given only once.
        assertFalse(h.run("leave Ow", "join Ow").contains("returned"));
    }
}
