/*
 * Reports whether a refresh succeeded or failed.
 */
package unnamed;

public interface RefreshCallback {
    void onSuccess();

    void onFailure();
}
