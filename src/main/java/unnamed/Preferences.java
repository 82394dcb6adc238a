/*
 * Keeps the CoreManager and ServiceProvider it is constructed with, in final fields.
 */
package unnamed;

public class Preferences {
    private final CoreManager core;
    private final ServiceProvider config;

    public Preferences(CoreManager core, ServiceProvider config) {
        this.core = core;
        this.config = config;
    }
}
