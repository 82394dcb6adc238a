package unnamed;

public class ReportManager {
    private final ServiceProvider config;
    private final CoreManager core;

    public ReportManager(ServiceProvider config, CoreManager core) {
        this.config = config;
        this.core = core;
    }
}
