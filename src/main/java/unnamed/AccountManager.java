/*
 * Only stores the core manager and service provider it is constructed with.
 */
package unnamed;

public class AccountManager {
    private final CoreManager core;
    private final ServiceProvider config;

    public AccountManager(CoreManager core, ServiceProvider config) {
        this.core = core;
        this.config = config;
    }
}
