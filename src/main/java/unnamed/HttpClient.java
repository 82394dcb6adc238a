/*
 * Listeners sit in a concurrent map, one per event. reportFailure asks the counter for a delay
 * based on the status code and schedules a task that looks up the listener only when it runs, so a
 * later addListener changes the target. A retry that throws ApiException reports again, repeating
 * until the counter gives the stop value; clear resets the counter.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Event bus of the SDK's background network jobs: each event has one listener, and an event whose
 * request failed is fired again after the counter's back-off delay.
 */
public class HttpClient {
    public enum SdkEvent {
        PUSH_TOKEN,
        CLEAR_USER,
        MIGRATION,
        SYNC_USER,
        ANALYTICS
    }

    private final CoreManager core;
    private final ServiceProvider config;
    private final FilteredCounter counter;
    private final Map<SdkEvent, EventListener> listeners = new ConcurrentHashMap<>();

    public HttpClient(CoreManager core, ServiceProvider config, FilteredCounter counter) {
        this.core = core;
        this.config = config;
        this.counter = counter;
    }

    public void addListener(SdkEvent event, EventListener listener) {
        listeners.put(event, listener);
    }

    public void reportFailure(final SdkEvent event, int statusCode) {
        long delay = counter.count(statusCode);
        // -100 from the counter means stop retrying; the event is dropped.
        if (delay == -100) {
            return;
        }
        core.scheduleParallelDelayed(new Task() {
            @Override
            public void run() {
                EventListener listener = listeners.get(event);
                // Offline or unregistered events are skipped without being rescheduled.
                if (listener != null && config.isOnline()) {
                    try {
                        listener.onEvent(event);
                    } catch (ApiException e) {
                        reportFailure(event, e.getErrorCode());
                    }
                }
            }
        }, delay);
    }

    public void clear() {
        counter.reset();
    }
}
