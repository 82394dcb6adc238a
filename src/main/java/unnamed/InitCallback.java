/*
 * Callback receiving an integer result code and message when initialisation finishes.
 */
package unnamed;

public interface InitCallback {
	public void onResult(int code, String message);
}
