/* Stand-in for the ad SDK (not rebuilt here): a loaded native content ad. */
package unnamed;

public class ContentAd {
}
