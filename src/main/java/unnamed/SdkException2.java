/*
 * A checked exception with an optional message and no added state.
 */
package unnamed;

public class SdkException2 extends Exception {
    private static final long serialVersionUID = 1L;

    public SdkException2() {}

    public SdkException2(String message) {
        super(message);
    }
}
