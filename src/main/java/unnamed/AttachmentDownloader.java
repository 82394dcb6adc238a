/*
 * Downloads attachments for a Fetcher caller and fans progress and outcome out to every listener
 * registered for the same attachment key. fetch registers the listener, then hands the request to
 * a FileDownloader running on a pool of five threads. Along with the request, it passes options
 * for the destination, a header signer, and progress and completion callbacks. The listener map is
 * shared between the calling thread and the download threads, so it is touched only in
 * synchronized methods. Notifications iterate over a copy, so listeners run outside the lock.
 * Success and failure clear a key's listeners; progress keeps them.
 */
package unnamed;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AttachmentDownloader implements Fetcher {

    private static final TimeUnit timeoutUnit = TimeUnit.SECONDS;

    private final FileDownloader downloadManager;
    private Context context;
    private Map<String, Set<ValueSink>> listeners;

    public AttachmentDownloader(Context context, KeyValueStore store) {
        this.context = context;
        this.listeners = new HashMap<>();
        SettingsStore settingsStore = new SettingsStore(store);
        LinkedBlockingQueue<Runnable> runnables = new LinkedBlockingQueue<Runnable>();
        // Core and maximum size are both 5 and the queue is unbounded, so at most five downloads
        // run at once and further ones wait in the queue.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5,
                1L, timeoutUnit, runnables, new NamedThreadFactory("sp-dwnld"));
        this.downloadManager = new FileDownloader(context, settingsStore, executor);
    }

    private AnalyticsOptions buildDownloadOptions(Fetcher.VisibilityScope dest) {
        Fetcher.VisibilityScope vis = null;
        boolean zip = false;
        // Each scope maps to itself, and only INTERNAL_ONLY passes true to setLogging. A null dest
        // throws NullPointerException from the switch before the default case is reached.
        switch (dest) {
            case INTERNAL_ONLY:
                vis = Fetcher.VisibilityScope.INTERNAL_ONLY;
                zip = true;
                break;

            case EXTERNAL_ONLY:
                vis = Fetcher.VisibilityScope.EXTERNAL_ONLY;
                break;

            case EXTERNAL_OR_INTERNAL:
                vis = Fetcher.VisibilityScope.EXTERNAL_OR_INTERNAL;
                break;

            default:
                throw new IllegalStateException("Unsupported download Dir type");
        }

        return new AnalyticsOptions.Builder().
                setEnabled(true).
                setLogging(zip).
                setPersistent(true).
                setVisibility(vis).
                build();
    }

    @Override
    public void fetch(
            AccountRecord fileDesc,
            Fetcher.VisibilityScope dest,
            final FetchCallback creds,
            ValueSink listener) {
        // Registered before the download starts, so even the first progress callback reaches this
        // listener. A second fetch for the same key adds its listener to the same set.
        addListener(fileDesc.key, listener);
        DownloadRequest request = new DownloadRequest(fileDesc.key, fileDesc.enabled, fileDesc.url);
        HeaderAuthenticator authenticator = new HeaderAuthenticator() {
            @Override
            public Map<String, String> authenticate(Map<String, String> source)
                    throws GeneralSecurityException {
                // Each header map the downloader presents is signed as a GET request using the
                // caller's FetchCallback.
                return creds.sign(HttpMethod.GET, source);
            }
        };
        ProgressListener progressHandler = new ProgressListener() {
            @Override
            public void onProgress(String id, int percent) {
                notifyProgress(id, percent);
            }
        };
        CompletionListener callback = new CompletionListener() {
            @Override
            public void onComplete(boolean commit, String id, Object data) {
                if (commit) {
                    // On success, the string form of the completion data is passed on to the
                    // listeners as the file value.
                    String file = data.toString();
                    notifySuccess(id, file);
                } else {
                    notifyFailure(id);
                }
            }
        };
        downloadManager.startDownload(
                request,
                buildDownloadOptions(dest),
                authenticator,
                progressHandler,
                callback);
    }

    void notifySuccess(String key, String data) {
        for (ValueSink currentListener : copyListeners(key)) {
            currentListener.accept(key, data);
        }
        removeListeners(key);
    }

    void notifyProgress(String key, int percent) {
        for (ValueSink currentListener : copyListeners(key)) {
            currentListener.accept(key, percent);
        }
    }

    void notifyFailure(String key) {
        for (ValueSink currentListener : copyListeners(key)) {
            currentListener.accept(key);
        }
        removeListeners(key);
    }

    private synchronized void addListener(String key, final ValueSink listener) {
        // Null listeners are skipped. Because the set is a HashSet, a listener added twice for one
        // key is kept only once.
        if (listener == null) {
            return;
        }
        Set<ValueSink> keyListeners = listeners.get(key);
        if (keyListeners == null) {
            keyListeners = new HashSet<>();
        }
        keyListeners.add(listener);
        listeners.put(key, keyListeners);
    }

    private synchronized void removeListeners(String key) {
        listeners.remove(key);
    }

    private synchronized Set<ValueSink> copyListeners(String key) {
        Set<ValueSink> keyListeners = listeners.get(key);
        // Returns a fresh set even when none are registered, so callers can iterate without a null
        // check, and listener changes during notification do not affect the loop.
        return keyListeners == null ? new HashSet<ValueSink>() : new HashSet<>(keyListeners);
    }
}
