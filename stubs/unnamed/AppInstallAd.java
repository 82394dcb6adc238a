/* Stand-in for the ad SDK (not rebuilt here): a loaded native app-install ad. */
package unnamed;

public class AppInstallAd {
}
