/*
 * Keeps one Discord webhook URL in a volatile static field and posts single-embed JSON messages to
 * it with the JDK HttpClient. load clears the field and refills it from the "url" key of
 * config/bravotro/webhook.json. setWebhookUrl replaces the field and then rewrites that file.
 * sendEmbed returns at once while no URL is set, and every failure in reading, writing or sending
 * ends in an error log, not an exception to the caller.
 */
package com.bravotro;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts embeds to a Discord webhook. The URL is kept in config/bravotro/webhook.json; with no URL
 * set, nothing is sent.
 */
public class DiscordWebhook {
    private static final Logger LOGGER = LoggerFactory.getLogger("BravoTro");
    private static final Gson GSON = new Gson();
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    /**
     * Volatile, so a URL stored by load or setWebhookUrl on one thread is seen by sendEmbed on
     * another; null and the empty string both mean no webhook.
     */
    private static volatile String webhookUrl = null;

    private static File getFile() {
        return Path.of("config", "bravotro", "webhook.json").toFile();
    }

    /**
     * A missing or unreadable file leaves no URL set.
     */
    public static void load() {
        // Cleared before reading, so a deleted file, a file without a url key or a failed read
        // leaves no URL from an earlier load behind.
        webhookUrl = null;
        try {
            File file = getFile();
            if (!file.exists()) return;
            try (FileReader reader = new FileReader(file)) {
                // Gson returns null for an empty file, hence the null check; a url value that
                // getAsString cannot read throws into the catch below and leaves the field null.
                JsonObject obj = GSON.fromJson(reader, JsonObject.class);
                if (obj != null && obj.has("url")) webhookUrl = obj.get("url").getAsString();
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load webhook URL", e);
        }
    }

    public static void setWebhookUrl(String url) {
        // Set before save, so the new URL is used for this run even when writing the file fails.
        webhookUrl = url;
        save();
    }

    private static void save() {
        try {
            File dir = getFile().getParentFile();
            // Creates config/bravotro on the first save; the result of mkdirs is not checked, so a
            // failure shows up as an exception from the FileWriter below.
            if (!dir.exists()) dir.mkdirs();
            JsonObject obj = new JsonObject();
            obj.addProperty("url", webhookUrl);
            // FileWriter truncates the file, so each save replaces the whole JSON object.
            try (FileWriter writer = new FileWriter(getFile())) { GSON.toJson(obj, writer); }
        } catch (Exception e) { LOGGER.error("Failed to save webhook URL", e); }
    }

    /**
     * Sends asynchronously, so the caller never waits on Discord. Failures are only logged.
     */
    public static void sendEmbed(String title, String description, int color) {
        // Read once into a local, so the null check and URI.create see the same value even if load
        // clears the field concurrently.
        String url = webhookUrl;
        if (url == null || url.isEmpty()) return;
        try {
            JsonObject embed = new JsonObject();
            embed.addProperty("title", title);
            embed.addProperty("description", description);
            embed.addProperty("color", color);
            JsonArray embeds = new JsonArray();
            embeds.add(embed);
            JsonObject body = new JsonObject();
            // The posted body is {"embeds":[{"title":…,"description":…,"color":…}]}, one embed per
            // call.
            body.add("embeds", embeds);

            // A malformed stored URL makes URI.create throw IllegalArgumentException, which the
            // outer catch logs, so every send fails the same way until the URL changes.
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)))
                    .build();
            // The returned future is not kept, so the callback may run on another thread after
            // sendEmbed has returned.
            CLIENT.sendAsync(request, HttpResponse.BodyHandlers.discarding())
                    .whenComplete((response, error) -> {
                        if (error != null) {
                            LOGGER.error("Failed to send Discord webhook", error);
                        } else if (response.statusCode() / 100 != 2) {
                            LOGGER.error("Discord webhook returned status {}", response.statusCode());
                        }
                    });
        } catch (Exception e) {
            LOGGER.error("Failed to send Discord webhook", e);
        }
    }
}
