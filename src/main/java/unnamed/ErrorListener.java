/*
 * Callback that receives an error as a numeric code, a message and a tip.
 */
package unnamed;

public interface ErrorListener {
    void onError(int code, String msg, String tip);
}
