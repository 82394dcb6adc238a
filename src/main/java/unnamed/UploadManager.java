/*
 * Holds the core manager, service provider and request queue passed in at construction, as final
 * fields.
 */
package unnamed;

public class UploadManager {
    private final CoreManager core;
    private final ServiceProvider config;
    private final RequestQueue requestQueue;

    public UploadManager(CoreManager core, ServiceProvider config, RequestQueue requestQueue) {
        this.core = core;
        this.config = config;
        this.requestQueue = requestQueue;
    }
}
