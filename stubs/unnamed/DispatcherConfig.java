/* Stand-in for the ad SDK (not rebuilt here): the dispatcher settings. */
package unnamed;

public class DispatcherConfig {
}
