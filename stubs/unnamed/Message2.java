/*
 * Stand-in for Google Play Billing's Purchase (not served by Maven Central): the original JSON of
 * a purchase. Billing is not rebuilt here; no purchase is ever made.
 */
package unnamed;

public class Message2 {
    private final String originalJson;

    public Message2(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
