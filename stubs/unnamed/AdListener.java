/* Stand-in for the ad SDK (not rebuilt here): the loader's own callback for a loaded ad. */
package unnamed;

public interface AdListener {
    void onAdLoaded(Object adData);
}
