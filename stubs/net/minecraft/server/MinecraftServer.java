// Stand-in for the Minecraft server: its players, the known profiles (usercache.json in the working
// directory), the world folder, and the console it prints to.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5455;

public class MinecraftServer {
    private final Path worldDir;
    private final PrintStream out;
    private final class_3324 playerManager = new class_3324();
    private final class_3312 userCache = new class_3312(Path.of("usercache.json"));
    private final class_5455 registryManager = new class_5455() {};

    public MinecraftServer(Path worldDir, PrintStream out) {
        this.worldDir = worldDir;
        this.out = out;
    }

    public synchronized void print(String line) { out.println(line); }

    /** getPlayerManager */
    public class_3324 method_3760() { return playerManager; }

    /** getSavePath */
    public Path method_27050(class_5218 path) { return worldDir.resolve(path.relativePath).normalize(); }

    /** getRegistryManager */
    public class_5455 method_30611() { return registryManager; }

    /** getUserCache */
    public class_3312 method_3793() { return userCache; }
}
