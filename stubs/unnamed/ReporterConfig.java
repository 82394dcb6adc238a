/* Stand-in for the ad SDK (not rebuilt here): navigation-report settings; {NAVIGATION_URL} in a URL stands for the target. */
package unnamed;

public class ReporterConfig {
    public boolean enabled;
    public String[] urls;
}
