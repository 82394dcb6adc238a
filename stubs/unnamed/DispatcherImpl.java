/* Stand-in for the ad SDK (not rebuilt here): the ad event dispatcher. */
package unnamed;

public class DispatcherImpl implements Dispatcher {
    public final DispatcherConfig config;

    public DispatcherImpl(DispatcherConfig config) {
        this.config = config;
    }
}
