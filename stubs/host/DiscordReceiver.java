// A stand-in for Discord's webhook endpoint: a small HTTP receiver on 127.0.0.1 that prints every
// embed posted to it. Start it, then put {"url": "http://127.0.0.1:PORT/"} in
// config/bravotro/webhook.json.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class DiscordReceiver {

    /** Starts the receiver on the loopback port (0 for any free one); each embed goes to sink. */
    public static HttpServer start(int port, Consumer<JsonObject> sink) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (JsonElement embed : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("embeds"))
                    sink.accept(embed.getAsJsonObject());
                exchange.sendResponseHeaders(204, -1);
            } catch (RuntimeException e) {
                exchange.sendResponseHeaders(400, -1);
            } finally {
                exchange.close();
            }
        });
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer http = start(port, embed -> System.out.println("embed: " + embed.get("title").getAsString()
                + " | " + embed.get("description").getAsString().replace("\n", " / ")
                + " | color " + embed.get("color").getAsInt()));
        System.out.println("Discord receiver listening on http://127.0.0.1:" + http.getAddress().getPort() + "/");
    }
}
