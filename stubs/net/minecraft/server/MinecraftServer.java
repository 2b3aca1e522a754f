// Stand-in for Minecraft's MinecraftServer; main runs the server.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.*;

public class MinecraftServer {
    public final List<class_3248> logins = new CopyOnWriteArrayList<>();
    public final CommandDispatcher<class_2168> commands = new CommandDispatcher<>();
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
    private final Path runDirectory;
    private final boolean onlineMode;

    public MinecraftServer(Path runDirectory, boolean onlineMode) {
        this.runDirectory = runDirectory;
        this.onlineMode = onlineMode;
        thread.scheduleAtFixedRate(() -> logins.forEach(login -> login.method_52419(login.profile)), 50, 50, TimeUnit.MILLISECONDS);
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = start(Path.of(args[0]), args.length == 1);
        new Scanner(System.in).useDelimiter("\\s*\n\\s*").forEachRemaining(server::console);
    }

    public static MinecraftServer start(Path runDirectory, boolean onlineMode) throws Exception {
        String entrypoint = new String(MinecraftServer.class.getResourceAsStream("/fabric.mod.json").readAllBytes())
                .replaceAll("(?s).*\"server\": \\[\"([^\"]+).*", "$1");
        ((DedicatedServerModInitializer) Class.forName(entrypoint).getConstructor().newInstance()).onInitializeServer();
        MinecraftServer server = new MinecraftServer(runDirectory, onlineMode);
        CommandRegistrationCallback.EVENT.forEach(callback -> callback.register(server.commands, null, null));
        ServerLifecycleEvents.SERVER_STARTED.forEach(listener -> listener.onServerStarted(server));
        return server;
    }

    public void console(String line) {
        String name = line.substring(line.indexOf(' ') + 1);
        if (line.equals("stop")) {
            System.exit(0);
        } else if (line.startsWith("join ")) {
            logins.add(new class_3248(this, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name)));
        } else if (line.startsWith("leave ")) {
            logins.stream().filter(login -> login.profile.getName().equals(name))
                    .forEach(login -> login.method_10839(new class_9812(class_2561.method_43470("Disconnected"))));
        } else {
            execute(() -> commands.execute(line.replaceFirst("^/", ""), new class_2168(4)));
        }
    }

    public boolean method_3828() { return onlineMode; }

    public Path method_3831() { return runDirectory; }

    public String method_16898() { return "Server"; }

    /**
     * Always 0 in this stub, unlike Minecraft, which returns the number of connected players.
     */
    public int method_3788() { return 0; }

    public void execute(Runnable task) { thread.execute(task); }
}
