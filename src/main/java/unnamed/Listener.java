/*
 * Declares a single callback, onResult, that receives a bu value.
 */
package unnamed;

public interface Listener
{
    public void onResult(final bu result);
}
