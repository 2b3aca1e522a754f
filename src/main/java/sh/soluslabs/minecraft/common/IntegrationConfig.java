/*
 * Builds the integration settings from a loaded properties file and checks each value against a
 * pattern, failing on the first bad one. api-url, server-id and server-secret have no fallback, so
 * they must be present. The other keys default to a 300 s authenticated cache, a 60 s outage
 * cache, closed failure mode, a 2500 ms request timeout and no offline mode.
 */
package sh.soluslabs.minecraft.common;

import java.time.Duration;

public record IntegrationConfig(String apiUrl, String serverId, String serverSecret, Duration authenticatedTtl,
        Duration outageTtl, boolean failOpen, Duration requestTimeout, boolean allowOfflineMode) {
    public static IntegrationConfig from(ConfigFile file) {
        return new IntegrationConfig(value(file, "api-url", null, "https?://[a-zA-Z0-9.:-]+[\\w/.~-]*"),
                value(file, "server-id", null, ".+"), value(file, "server-secret", null, ".+"),
                Duration.ofSeconds(Long.parseLong(value(file, "cache-authenticated-ttl", "300", "\\d{1,9}"))),
                Duration.ofSeconds(Long.parseLong(value(file, "cache-outage-ttl", "60", "\\d{1,9}"))),
                value(file, "failure-mode", "closed", "closed|open").equals("open"),
                Duration.ofMillis(Long.parseLong(value(file, "request-timeout-ms", "2500", "[1-9]\\d{0,8}"))),
                Boolean.parseBoolean(value(file, "allow-offline-mode", "false", "true|false")));
    }

    private static String value(ConfigFile file, String key, String fallback, String pattern) {
        String value = file.getProperty(key, fallback);
        // A missing key with no fallback, the placeholder replace-me and any pattern mismatch all
        // throw. The patterns allow at most nine digits, so Long.parseLong cannot overflow, and
        // the timeout pattern rejects 0.
        if (value == null || value.equals("replace-me") || !value.matches(pattern)) {
            throw new IllegalArgumentException("Invalid config value " + key);
        }
        return value;
    }
}
