/*
 * Checked exception that carries only a message; final, so it cannot be subclassed.
 */
package unnamed;

public final class SdkException extends Exception {

    public SdkException(String message) {
        super(message);
    }
}
