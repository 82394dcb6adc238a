/*
 * Unchecked exception carrying only a message; unlike SdkException it can be subclassed.
 */
package unnamed;

public class SdkRuntimeException extends RuntimeException {

    public SdkRuntimeException(String message) {
        super(message);
    }
}
