/* Stand-in for the ad SDK (not rebuilt here): the ad media factory. */
package unnamed;

public class MediaFactoryImpl implements MediaFactory {
}
