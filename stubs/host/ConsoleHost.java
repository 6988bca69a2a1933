// The console host, a stand-in for the Minecraft server that loads the mod: it reads
// fabric.mod.json from the class path, creates the "main" entrypoint, calls onInitialize(), fires
// the server events and takes player actions, one a line, from standard input.
package host;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fr.harmex.cobbledollars.common.utils.extensions.PlayerExtensionKt;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_7157;
import net.minecraft.class_7471;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class ConsoleHost {
    private final MinecraftServer server;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public ConsoleHost(Path worldDir, PrintStream out) {
        this.server = new MinecraftServer(worldDir, out);
    }

    public MinecraftServer server() { return server; }

    public class_3222 player(String name) { return server.method_3760().method_14566(name); }

    /** Loads the mod named by fabric.mod.json and starts the server. */
    public void start() throws Exception {
        JsonObject mod;
        try (InputStream in = ConsoleHost.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the class path");
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String entrypoint = mod.getAsJsonObject("entrypoints").getAsJsonArray("main").get(0).getAsString();
        ((ModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitialize();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        // Commands register here, after SERVER_STARTED has fired; on a real server
        // CommandRegistrationCallback runs while data packs load, before the server starts.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() {}, class_2170.class_5364.DEDICATED);
        server.print("Server started with mod " + mod.get("id").getAsString());
    }

    /** Runs one console line; false once the line is "stop". */
    public boolean handle(String line) {
        String[] w = line.trim().split("\\s+", 3);
        if (w[0].isEmpty()) return true;
        switch (w[0]) {
            case "stop" -> { return false; }
            case "join" -> { join(w[1], w.length > 2 && w[2].equals("op")); return true; }
            case "leave" -> w = new String[] {w.length > 1 ? w[1] : "", "leave"};
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                // Each tick fires only END_SERVER_TICK; a real server also fires START_SERVER_TICK
                // and ticks its worlds.
                for (int i = 0; i < n; i++) ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
                return true;
            }
            default -> { }
        }
        class_3222 player = player(w[0]);
        if (player == null || w.length < 2) {
            server.print("No player " + w[0] + " online, or no action given");
            return true;
        }
        String rest = w.length > 2 ? w[2] : "";
        try {
            act(player, w[1], rest);
        } catch (RuntimeException e) {
            server.print("[host] " + line + " failed: " + e);
            e.printStackTrace();
        }
        return true;
    }

    private void join(String name, boolean op) {
        if (player(name) != null) { server.print(name + " is already online"); return; }
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(uuid, name);
        class_3222 player = new class_3222(server, profile, op ? 4 : 0);
        server.method_3793().add(profile);
        server.method_3760().method_14571().add(player);
        server.print(name + " joined the game");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), new PacketSender() {}, server);
    }

    private void act(class_3222 player, String verb, String rest) {
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        if (verb.startsWith("/")) {
            String command = (verb.substring(1) + " " + rest).trim();
            try {
                dispatcher.execute(command, new class_2168(player));
            } catch (CommandSyntaxException e) {
                player.print("Unknown or incomplete command: /" + command);
            }
            return;
        }
        switch (verb) {
            case "leave" -> {
                // Leaving closes the open screen and drops the player from the list but fires no
                // disconnect event, unlike a real server, where Fabric's
                // ServerPlayConnectionEvents.DISCONNECT runs.
                player.method_7346();
                server.method_3760().method_14571().remove(player);
                server.print(player.method_7334().getName() + " left the game");
            }
            case "say" -> {
                boolean allowed = ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(
                        new class_7471(class_2561.method_43470(rest)), player, new class_2556.class_7602());
                if (allowed)
                    for (class_3222 p : server.method_3760().method_14571())
                        p.print("<" + player.method_7334().getName() + "> " + rest);
            }
            case "click" -> {
                if (player.field_7512 == null) player.print("no screen open");
                else player.field_7512.method_7593(Integer.parseInt(args[0]), 0, class_1713.PICKUP, player);
            }
            case "close" -> player.method_7346();
            case "screen" -> player.printScreen();
            case "give" -> {
                class_1792 item = class_7923.field_41178.method_10223(class_2960.method_12829(args[0]));
                if (item == class_1802.AIR) player.print("unknown item " + args[0]);
                else player.method_7270(new class_1799(item, args.length > 1 ? Integer.parseInt(args[1]) : 1));
            }
            case "pokemon" -> {
                Pokemon pokemon = new Pokemon(args[0], Integer.parseInt(args[1]), args.length > 2 && args[2].equals("shiny"));
                if (!Cobblemon.INSTANCE.getStorage().getParty(player).add(pokemon))
                    Cobblemon.INSTANCE.getStorage().getPC(player).add(pokemon);
            }
            case "money" -> PlayerExtensionKt.setCobbleDollars(player, new BigInteger(args[0]));
            case "inv" -> printInventory(player);
            default -> player.print("unknown action " + verb);
        }
    }

    private void printInventory(class_3222 player) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (!stack.method_7960()) player.print("  inv " + i + ": " + stack);
        }
        player.print("  balance: " + PlayerExtensionKt.getCobbleDollars(player) + " CD");
        PartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (int i = 0; i < 6; i++)
            if (party.get(i) != null) player.print("  party " + i + ": " + party.get(i));
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getPC(player).getAll()) player.print("  pc: " + p);
    }

    public static void main(String[] args) throws Exception {
        ConsoleHost host = new ConsoleHost(Path.of("world"), System.out);
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && host.handle(line)) { }
        System.exit(0);
    }
}
