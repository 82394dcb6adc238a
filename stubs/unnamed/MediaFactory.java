/* Stand-in for the ad SDK (not rebuilt here): the ad media factory bean. */
package unnamed;

public interface MediaFactory {
}
