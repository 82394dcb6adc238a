/* Stand-in for the ad SDK (not rebuilt here): the ad event dispatcher bean. */
package unnamed;

public interface Dispatcher {
}
