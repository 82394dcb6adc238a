/* Stand-in for the ad SDK (not rebuilt here): the view an ad is loaded into. */
package unnamed;

public class AdTarget {
    public boolean loaded;
}
