/*
 * Gates each login on a remote authorization decision, holding the login across repeated calls
 * until an asynchronous check finishes. verify is called from the handler's injected hook. It
 * rejects early when setup is missing, when offline mode is disallowed, or when the profile lacks
 * an id or name. Otherwise it starts or reuses one pending future per handler in CHECKS.
 * Cancelling the callback stops the handler's own step, so the same call repeats later until the
 * future is done, and clear drops the entry when the connection closes.
 */
package sh.soluslabs.minecraft.fabric;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2561;
import net.minecraft.class_3248;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import sh.soluslabs.minecraft.common.AuthDecision;
import sh.soluslabs.minecraft.fabric.mixin.ServerLoginNetworkHandlerAccessor;

public final class LoginGuard {
    /**
     * One pending authorization per login handler. Entries are removed once a decision is read,
     * when the check fails, or through clear.
     */
    private static final Map<class_3248, CompletableFuture<AuthDecision>> CHECKS = new ConcurrentHashMap<>();

    private LoginGuard() {
    }

    /**
     * Every branch that rejects or defers cancels the callback; only an allowed decision returns
     * without cancelling, letting the handler's original code run.
     */
    public static void verify(class_3248 handler, GameProfile profile, CallbackInfo callback) {
        MinecraftServer server = ((ServerLoginNetworkHandlerAccessor) handler).solusLabs$getServer();
        if (!SolusLabsFabric.ensureConfigured(server)) {
            handler.method_14380(class_2561.method_43470("SolusLabs authentication is not configured."));
            callback.cancel();
        } else if (!server.method_3828() && !SolusLabsFabric.config().allowOfflineMode()) {
            handler.method_14380(class_2561.method_43470("SolusLabs requires Minecraft online-mode for identity verification."));
            callback.cancel();
        } else if (profile.getId() == null || profile.getName() == null) {
            handler.method_14380(class_2561.method_43470("Minecraft identity could not be verified."));
            callback.cancel();
        } else {
            // computeIfAbsent makes repeated calls for the same handler share one authorize
            // request instead of sending a new request on each call.
            CompletableFuture<AuthDecision> check = CHECKS.computeIfAbsent(handler, ignored -> SolusLabsFabric.auth()
                    .authorize(profile.getId(), profile.getName(), null));
            // Hold the login until the pending check completes; it is retried on the next tick.
            if (!check.isDone()) {
                callback.cancel();
                return;
            }
            AuthDecision decision;
            try {
                // On a completed future, join rethrows a failed check as a RuntimeException, which
                // becomes a try-again message rather than an uncaught error.
                decision = check.join();
            } catch (RuntimeException exception) {
                handler.method_14380(class_2561.method_43470("Authentication service unavailable. Please try again."));
                CHECKS.remove(handler);
                callback.cancel();
                return;
            }
            CHECKS.remove(handler);
            if (!decision.allowed()) {
                handler.method_14380(SolusLabsFabric.kickMessage(decision));
                callback.cancel();
            }
        }
    }

    public static void clear(class_3248 handler) {
        CHECKS.remove(handler);
    }
}
