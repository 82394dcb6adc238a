/*
 * Builds and holds the library's shared services, each wired to one ServiceProvider config and
 * back to this manager. The constructor creates the dispatcher, the HTTP client with its counter,
 * the started network monitor, three executors and the request services, in dependency order. The
 * account, logger, settings, file, preferences, sync, report and scheduler objects are instead
 * created on first get, by synchronized getters, so concurrent first calls get a single instance.
 * The execute and schedule methods send a Task to the serial, parallel, main-thread or delayed
 * path.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CoreManager {
    private LogStore logger;
    private ReportManager reportManager;
    private ScheduledRunner scheduler;
    private AccountManager accountManager;
    private SyncController syncController;
    private FileManager fileManager;
    private Settings2 settings;
    private Preferences preferences;
    private final ServiceProvider config;
    private ListenerDispatcher dispatcher;
    private HttpClient httpClient;
    private SessionManager2 networkMonitor;
    private TaskWrapper serialExecutor;
    private TaskWrapper backgroundExecutor;
    private TaskWrapper parallelExecutor;
    private RequestQueue requestQueue;
    private UploadManager uploadManager;
    private AnalyticsReporter storage;
    private ConversationCache realtimeManager;
    private LocaleResolver downloader;
    private AuthFailureNotifier lifecycle;

    public CoreManager(ServiceProvider config) {
        this.config = config;
        dispatcher = new ListenerDispatcher(this);
        // Counter for the HTTP client: 5 s window, 60 s timeout, capacity 10, and the built-in
        // excludeBlocked filter rather than BackoffManager's status filter.
        FilteredCounter filter = new FilteredCounter.Builder()
                .setWindow(TimeSpan.of(5L, TimeUnit.SECONDS))
                .setTimeout(TimeSpan.of(60L, TimeUnit.SECONDS))
                .setCapacity(10)
                .setRatio(0.1f)
                .setJitter(2.0f)
                .setFilter(FilteredCounter.IntFilter.excludeBlocked)
                .build();
        httpClient = new HttpClient(this, config, filter);
        // The monitor is started here and passed to ConversationCache below, so it must exist
        // before that call.
        networkMonitor = new SessionManager2(config, this);
        networkMonitor.start();
        // A single-thread executor, so work sent through it runs one task at a time in submission
        // order. Its thread is named HS-core-s-t-1.
        ExecutorService serialService = Executors.newSingleThreadExecutor(new NamedThreadFactory("core-s"));
        serialExecutor = new ExecutorDispatcher(serialService);
        // A second single-thread executor, apart from the serial one, so its tasks never queue
        // behind serial work.
        ExecutorService backgroundService = Executors.newSingleThreadExecutor(new NamedThreadFactory("core-at"));
        backgroundExecutor = new ExecutorDispatcher(backgroundService);
        // A cached pool adds a thread for each concurrent task, with no upper bound, and reuses
        // idle threads.
        ExecutorService parallelService = Executors.newCachedThreadPool(new NamedThreadFactory("core-p"));
        parallelExecutor = new ExecutorDispatcher(parallelService);
        // RequestQueue must be built before UploadManager and LocaleResolver, because both take it
        // as an argument.
        requestQueue = new RequestQueue(this, config);
        uploadManager = new UploadManager(this, config, requestQueue);
        storage = new AnalyticsReporter(this, config);
        realtimeManager = new ConversationCache(config, this, networkMonitor);
        downloader = new LocaleResolver(requestQueue, config);
        lifecycle = new AuthFailureNotifier(this);
    }

    public TaskWrapper getSerialExecutor() {
        return serialExecutor;
    }

    public TaskWrapper getParallelExecutor() {
        return parallelExecutor;
    }

    public TaskWrapper getBackgroundExecutor() {
        return backgroundExecutor;
    }

    /**
     * Created on first use with one thread named HS-core-d-t-1, so all delayed tasks share a
     * single scheduling thread.
     */
    private synchronized ScheduledRunner getScheduler() {
        if (scheduler == null) {
            ScheduledExecutorService scheduledService = Executors.newScheduledThreadPool(1,
                    new NamedThreadFactory("core-d"));
            scheduler = new ScheduledThreadRunner(scheduledService);
        }
        return scheduler;
    }

    public SessionManager2 getNetworkMonitor() {
        return networkMonitor;
    }

    public ConversationCache getRealtimeManager() {
        return realtimeManager;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public AnalyticsReporter getStorage() {
        return storage;
    }

    public ListenerDispatcher getDispatcher() {
        return dispatcher;
    }

    public UploadManager getUploadManager() {
        return uploadManager;
    }

    public synchronized AccountManager getAccountManager() {
        if (accountManager == null) {
            accountManager = new AccountManager(this, config);
        }
        return accountManager;
    }

    public synchronized LogStore getLogger() {
        if (logger == null) {
            logger = new LogStore();
        }
        return logger;
    }

    public synchronized Settings2 getSettings() {
        if (settings == null) {
            settings = new Settings2(this, config);
        }
        return settings;
    }

    public synchronized FileManager getFileManager() {
        if (fileManager == null) {
            fileManager = new FileManager(this, config);
        }
        return fileManager;
    }

    public LocaleResolver getDownloader() {
        return downloader;
    }

    public synchronized Preferences getPreferences() {
        if (preferences == null) {
            preferences = new Preferences(this, config);
        }
        return preferences;
    }

    /**
     * Calls run on the Task returned by the serial executor's wrapper, so that wrapper decides how
     * the task is scheduled.
     */
    public void executeSerial(final Task task) {
        getSerialExecutor().wrap(task).run();
    }

    public void executeParallel(final Task task) {
        getParallelExecutor().wrap(task).run();
    }

    /**
     * On the main thread the task runs inline straight away; on any other thread it goes through
     * the config's download handler wrapper.
     */
    public void executeOnMain(final Task task) {
        if (config.isMainThread()) {
            task.run();
        } else {
            config.getDownloadHandler().wrap(task).run();
        }
    }

    public void scheduleDelayed(final Task task, final long delay) {
        getScheduler().wrap(task, delay).run();
    }

    /**
     * After the delay, the scheduler thread only hands the task to the parallel executor, so long
     * work never holds up the single delayed thread.
     */
    public void scheduleParallelDelayed(final Task task, final long delay) {
        scheduleDelayed(new Task() {
            @Override
            public void run() {
                executeParallel(task);
            }
        }, delay);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public AuthFailureNotifier getLifecycle() {
        return lifecycle;
    }

    public synchronized SyncController getSyncController() {
        if (syncController == null) {
            syncController = new SyncController(config, this);
        }
        return syncController;
    }

    public synchronized ReportManager getReportManager() {
        if (reportManager == null) {
            reportManager = new ReportManager(config, this);
        }
        return reportManager;
    }
}
