/*
 * Sends JSON POST requests to the configured API to authorize a joining player or report a server
 * heartbeat, and returns futures of the decoded replies. Each public call wraps its arguments in a
 * private record. post serializes that record with snake_case field names, sends it asynchronously
 * with the server id and bearer secret as headers and the configured timeout, then decodes the
 * reply into the requested type. A reply status outside 2xx completes the future exceptionally.
 * The config is protected, and AuthService reads it for its cache settings.
 */
package sh.soluslabs.minecraft.common;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class ApiClient {
    /**
     * Record components are written with snake_case names, so onlinePlayers goes out as
     * online_players and a reply key requires_challenge fills requiresChallenge.
     */
    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private final HttpClient http = HttpClient.newHttpClient();
    protected final IntegrationConfig config;

    public ApiClient(IntegrationConfig config) {
        this.config = config;
    }

    public CompletableFuture<AuthDecision> authorize(UUID uuid, String name, String address) {
        return post("authorize", new Authorize(uuid, name, address), AuthDecision.class);
    }

    public CompletableFuture<HeartbeatResult> heartbeat(String platform, String minecraftVersion, String serverName, int onlinePlayers) {
        return post("heartbeat", new Heartbeat(platform, minecraftVersion, serverName, onlinePlayers), HeartbeatResult.class);
    }

    private <T> CompletableFuture<T> post(String call, Object body, Class<T> type) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(config.apiUrl() + "/v1/" + call)).timeout(config.requestTimeout())
                .header("X-Server-Id", config.serverId()).header("Authorization", "Bearer " + config.serverSecret())
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body))).build();
        return http.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenApply(response -> {
            // Integer division groups statuses by hundreds: 204 gives 2 and passes, while 404
            // gives 4 and fails the future.
            if (response.statusCode() / 100 != 2) {
                throw new IllegalStateException("HTTP " + response.statusCode());
            }
            return GSON.fromJson(response.body(), type);
        });
    }

    public record HeartbeatResult(boolean accepted) {
    }

    private record Authorize(UUID uuid, String name, String address) {
    }

    private record Heartbeat(String platform, String minecraftVersion, String serverName, int onlinePlayers) {
    }
}
