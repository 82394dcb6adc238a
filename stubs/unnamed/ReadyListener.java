/* Stand-in for the ad SDK (not rebuilt here): called when an ad view is ready. */
package unnamed;

public interface ReadyListener {
    void onReady();
}
