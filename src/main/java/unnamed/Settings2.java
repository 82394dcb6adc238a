/*
 * Holds the CoreManager and ServiceProvider passed to its constructor.
 */
package unnamed;

public class Settings2 {
    private final CoreManager core;
    private final ServiceProvider config;

    public Settings2(CoreManager core, ServiceProvider config) {
        this.core = core;
        this.config = config;
    }
}
