/*
 * Stand-in for Google Play Billing's BillingResult (not served by Maven Central): the response
 * code of a billing call. Billing is not rebuilt here; nothing answers paid.
 */
package unnamed;

public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
