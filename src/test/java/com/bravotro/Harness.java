package com.bravotro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import host.ConsoleHost;

/**
 * Starts the mod the way the console host does (fabric.mod.json, onInitialize, server events) in
 * a clean working directory, and feeds it console lines. The mod keeps static state, so each test
 * class starts one Harness in its own JVM.
 */
public class Harness {
    public final ConsoleHost host;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    private Harness() {
        host = new ConsoleHost(Path.of("world"), new PrintStream(buffer, true, StandardCharsets.UTF_8));
    }

    /** Clears config/, world/ and usercache.json, lets prepare write files there, then starts the server. */
    public static Harness start(IORunnable prepare) throws Exception {
        for (String dir : new String[] {"config", "world"}) delete(Path.of(dir));
        Files.deleteIfExists(Path.of("usercache.json"));
        prepare.run();
        Harness h = new Harness();
        h.host.start();
        return h;
    }

    public static Harness start() throws Exception { return start(() -> {}); }

    /** Runs the lines and returns what they printed. */
    public synchronized String run(String... lines) {
        int from = buffer.size();
        for (String line : lines) host.handle(line);
        return buffer.toString(StandardCharsets.UTF_8).substring(charsBefore(from));
    }

    private int charsBefore(int bytes) {
        return new String(buffer.toByteArray(), 0, bytes, StandardCharsets.UTF_8).length();
    }

    /** Everything printed so far. */
    public String out() { return buffer.toString(StandardCharsets.UTF_8); }

    public static String read(String path) throws IOException { return Files.readString(Path.of(path)); }

    public static void write(String path, String text) throws IOException {
        Files.createDirectories(Path.of(path).getParent());
        Files.writeString(Path.of(path), text);
    }

    private static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    public interface IORunnable { void run() throws Exception; }
}
