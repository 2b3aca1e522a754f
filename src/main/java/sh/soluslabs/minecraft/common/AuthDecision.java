/*
 * Holds the API's answer to a login check and shortens its challenge link for display.
 */
package sh.soluslabs.minecraft.common;

public record AuthDecision(boolean allowed, boolean requiresChallenge, String challengeUrl) {
    public String displayChallengeUrl() {
        return challengeUrl == null ? null : challengeUrl.replaceFirst("^\\w+://", "").replaceFirst("[?#].*", "");
    }
}
