/*
 * Declares a no-argument completion hook, onDone, for implementers to receive.
 */
package unnamed;

public interface Callback {
    public void onDone();
}
