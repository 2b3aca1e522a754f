/*
 * Sets up the dedicated-server side: it registers the solus commands, loads config and an
 * AuthService once the server starts, and sends heartbeats at start and then on a fixed schedule.
 * Config and AuthService live in static fields that LoginGuard reaches through ensureConfigured,
 * auth and config. auth stays null until a config file loads, which the heartbeat and the status
 * command report as not configured. kickMessage builds the rejection text for players LoginGuard
 * denies.
 */
package sh.soluslabs.minecraft.fabric;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_5251;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sh.soluslabs.minecraft.common.ApiClient;
import sh.soluslabs.minecraft.common.AuthDecision;
import sh.soluslabs.minecraft.common.AuthService;
import sh.soluslabs.minecraft.common.ConfigFile;
import sh.soluslabs.minecraft.common.IntegrationConfig;

public final class SolusLabsFabric implements DedicatedServerModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("SolusLabs");
    /**
     * Daemon threads run the periodic heartbeat without keeping the JVM alive at shutdown.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "soluslabs-fabric");
        thread.setDaemon(true);
        return thread;
    });
    private static AuthService auth;
    private static IntegrationConfig config;
    private static MinecraftServer server;
    /**
     * Set on the first ensureConfigured call, so the config file is read at most once per process
     * and a failed load is not retried.
     */
    private static boolean configAttempted;

    @Override
    public void onInitializeServer() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> registerCommands(dispatcher));
        // The server is recorded before heartbeat runs, so heartbeatNow has a server to report.
        ServerLifecycleEvents.SERVER_STARTED.register(started -> {
            server = started;
            ensureConfigured(started);
            heartbeat();
        });
        LOGGER.info("SolusLabs Fabric integration loaded; configure config/soluslabs.properties before enabling authentication.");
        // The first scheduled heartbeat runs 10 seconds after initialization and then every 30,
        // e.g. at 10, 40 and 70 seconds. Until config loads, each run fails and is logged as a
        // warning.
        EXECUTOR.scheduleAtFixedRate(SolusLabsFabric::heartbeat, 10, 30, TimeUnit.SECONDS);
    }

    /**
     * Synchronized because it is reached both from login handling and from the start event. It
     * returns true while auth is set and false after any earlier attempt failed; otherwise it
     * loads the config once.
     */
    public static synchronized boolean ensureConfigured(MinecraftServer minecraftServer) {
        server = minecraftServer;
        if (auth != null) {
            return true;
        }
        if (configAttempted) {
            return false;
        }
        configAttempted = true;
        return loadConfig(minecraftServer);
    }

    public static AuthService auth() {
        return auth;
    }

    public static IntegrationConfig config() {
        return config;
    }

    private static boolean loadConfig(MinecraftServer minecraftServer) {
        try {
            // A missing file is written out with default keys and false is returned, so checks
            // stay disabled until the file is edited and the process restarts, since
            // configAttempted blocks another load.
            Path path = minecraftServer.method_3831().resolve("config/soluslabs.properties");
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, "api-url=https://auth.example\nserver-id=replace-me\nserver-secret=replace-me\n"
                        + "cache-authenticated-ttl=300\ncache-outage-ttl=60\nfailure-mode=closed\nrequest-timeout-ms=2500\n"
                        + "heartbeat-interval=30\n");
                LOGGER.warn("Created {}. Authentication remains disabled until server credentials are configured.", path);
                return false;
            }
            config = IntegrationConfig.from(ConfigFile.load(path));
            auth = new AuthService(config);
            return true;
        } catch (IOException | IllegalArgumentException exception) {
            LOGGER.error("Invalid SolusLabs config; login checks disabled", exception);
            return false;
        }
    }

    /**
     * Only a decision that requires a challenge and has a challenge URL gets the clickable link,
     * which shows displayChallengeUrl but opens challengeUrl. Any other denial gets the generic
     * text.
     */
    public static class_2561 kickMessage(AuthDecision decision) {
        if (decision.requiresChallenge() && decision.challengeUrl() != null) {
            return class_2561.method_43470("Discord authentication required\nOpen this link to continue:\n")
                    .method_10852(class_2561.method_43470(decision.displayChallengeUrl()).method_27694(style -> style
                            .method_27703(class_5251.method_27717(0x55FFFF))
                            .method_10958(new class_2558(class_2558.class_2559.field_11749, decision.challengeUrl()))))
                    .method_10852(class_2561.method_43470("\nThe link expires shortly."));
        }
        return class_2561.method_43470("This account cannot join right now.");
    }

    private static void heartbeat() {
        heartbeatNow().whenComplete((result, error) -> {
            if (error != null) {
                LOGGER.warn("SolusLabs heartbeat failed: {}", error.getMessage(), error);
            } else {
                LOGGER.info("SolusLabs heartbeat accepted");
            }
        });
    }

    /**
     * Returns a failed future rather than throwing when auth or server is missing, so callers
     * handle both outcomes through the future.
     */
    static CompletableFuture<ApiClient.HeartbeatResult> heartbeatNow() {
        return auth == null || server == null ? CompletableFuture.failedFuture(new IllegalStateException("SolusLabs is not configured"))
                : auth.heartbeat("fabric", "1.21.1", server.method_16898(), server.method_3788());
    }

    private static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        // All three subcommands hang under this root, so the permission check given to requires
        // applies to each of them.
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("solus").requires(source -> source.method_9259(2));
        root.then(class_2170.method_9247("status").executes(context -> {
            context.getSource().method_9226(() -> class_2561.method_43470("SolusLabs: " + (auth == null ? "disabled" : "configured")), false);
            return 1;
        }));
        root.then(class_2170.method_9247("verify").executes(context -> {
            // The reply goes through server.execute because the future may complete on another
            // thread. The command itself returns 1 before the heartbeat finishes.
            heartbeatNow().whenComplete((result, error) -> {
                if (server != null) {
                    server.execute(() -> context.getSource().method_9226(() -> class_2561.method_43470(error == null
                            ? "SolusLabs heartbeat accepted." : "SolusLabs heartbeat failed."), false));
                }
            });
            return 1;
        }));
        root.then(class_2170.method_9247("version").executes(context -> {
            context.getSource().method_9226(() -> class_2561.method_43470("SolusLabs Fabric integration 0.1.0"), false);
            return 1;
        }));
        dispatcher.register(root);
    }
}
