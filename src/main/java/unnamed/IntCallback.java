/*
 * Single-method callback that receives an integer count.
 */
package unnamed;

public interface IntCallback {
    void onResult(int count);
}
