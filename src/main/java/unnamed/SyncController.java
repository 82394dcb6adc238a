/*
 * Holds the service provider and core manager passed in at construction, as final fields.
 */
package unnamed;

public class SyncController {
    private final ServiceProvider config;
    private final CoreManager core;

    public SyncController(ServiceProvider config, CoreManager core) {
        this.config = config;
        this.core = core;
    }
}
