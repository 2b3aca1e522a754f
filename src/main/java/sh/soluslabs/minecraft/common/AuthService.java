/*
 * Puts two time-based caches in front of the API authorization call. A player who was allowed is
 * admitted without a request until their authenticated TTL runs out, and after a failed request
 * every call fails at once, without contacting the API, until the outage TTL runs out. In open
 * failure mode, those failures become an allow decision.
 */
package sh.soluslabs.minecraft.common;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

public final class AuthService extends ApiClient {
    private static final AuthDecision ALLOWED = new AuthDecision(true, false, null);
    private final Map<UUID, Instant> allowedUntil = new ConcurrentHashMap<>();
    /**
     * Instant.MIN means no outage has been recorded, so the first call always reaches the API.
     */
    private volatile Instant outageUntil = Instant.MIN;

    public AuthService(IntegrationConfig config) {
        super(config);
    }

    @Override
    public CompletableFuture<AuthDecision> authorize(UUID uuid, String name, String address) {
        Instant now = Instant.now();
        if (now.isBefore(allowedUntil.getOrDefault(uuid, Instant.MIN))) {
            return CompletableFuture.completedFuture(ALLOWED);
        }
        // The allow cache is checked first, so a cached player still gets in during an outage.
        CompletableFuture<AuthDecision> call = now.isBefore(outageUntil)
                ? CompletableFuture.failedFuture(new IllegalStateException("API down"))
                : super.authorize(uuid, name, address).whenComplete((decision, error) -> {
                    if (error != null) {
                        // Only errors open the outage window. A denial or a challenge is not
                        // cached, so the next join asks the API again.
                        outageUntil = Instant.now().plus(config.outageTtl());
                    } else if (decision.allowed()) {
                        allowedUntil.put(uuid, Instant.now().plus(config.authenticatedTtl()));
                    }
                });
        // Fail-open admissions are never cached, because whenComplete has already run on the error
        // before exceptionally maps it to ALLOWED. For example, with a 60 s outage TTL, a timeout
        // at time t makes every uncached call until t+60s return ALLOWED without sending a
        // request.
        return config.failOpen() ? call.exceptionally(error -> ALLOWED) : call;
    }
}
