/*
 * Holds the CoreManager and ServiceProvider passed to its constructor.
 */
package unnamed;

public class FileManager {
    private final CoreManager core;
    private final ServiceProvider config;

    public FileManager(CoreManager core, ServiceProvider config) {
        this.core = core;
        this.config = config;
    }
}
