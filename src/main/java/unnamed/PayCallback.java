/*
 * Callback for a payment result given as an integer code and message.
 */
package unnamed;

public interface PayCallback {

	public void onResult(int code, String message);
}
