/*
 * Keeps at most one RetryPolicy running and picks its FilteredCounter settings by RetryMode.
 * applyMode first cancels the current policy, then builds a new one that shares the manager and
 * callback, and starts it after the given delay. stopPolicy only cancels. Both methods are
 * synchronized, so switching modes never leaves two policies live. All three counter configs use
 * the same status filter from createStatusFilter.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public class BackoffManager {
    private RetryPolicy activePolicy;
    /**
     * The conservative settings sit between the other two: a 5 s window, 1 min timeout, ratio 0.1
     * and jitter 2.
     */
    private FilteredCounter conservativeConfig = new FilteredCounter.Builder()
            .setWindow(TimeSpan.of(5L, TimeUnit.SECONDS))
            .setTimeout(TimeSpan.of(1L, TimeUnit.MINUTES))
            .setRatio(0.1f)
            .setJitter(2.0f)
            .setFilter(createStatusFilter())
            .build();
    /**
     * The aggressive settings have the shortest spans (3 s window and 3 s timeout), a zero ratio
     * and the smallest jitter.
     */
    private FilteredCounter aggressiveConfig = new FilteredCounter.Builder()
            .setWindow(TimeSpan.of(3L, TimeUnit.SECONDS))
            .setTimeout(TimeSpan.of(3L, TimeUnit.SECONDS))
            .setRatio(0.0f)
            .setJitter(1.0f)
            .setFilter(createStatusFilter())
            .build();
    /**
     * The passive settings have the longest spans (30 s window, 5 min timeout) and the largest
     * jitter, 4.
     */
    private FilteredCounter passiveConfig = new FilteredCounter.Builder()
            .setWindow(TimeSpan.of(30L, TimeUnit.SECONDS))
            .setTimeout(TimeSpan.of(5L, TimeUnit.MINUTES))
            .setRatio(0.1f)
            .setJitter(4.0f)
            .setFilter(createStatusFilter())
            .build();
    private final CoreManager manager;
    private final Task callback;

    public BackoffManager(CoreManager manager, Task callback) {
        this.manager = manager;
        this.callback = callback;
    }

    public synchronized void applyMode(RetryMode mode, long delay, RetryPolicy.Listener listener) {
        stopPolicy();
        // A null mode only cancels the old policy and starts nothing.
        if (mode != null) {
            switch (mode) {
                case AGGRESSIVE:
                    activePolicy = new RetryPolicy(manager, aggressiveConfig, callback, RetryMode.AGGRESSIVE, listener);
                    break;
                case PASSIVE:
                    activePolicy = new RetryPolicy(manager, passiveConfig, callback, RetryMode.PASSIVE, listener);
                    break;
                case CONSERVATIVE:
                    activePolicy = new RetryPolicy(manager, conservativeConfig, callback, RetryMode.CONSERVATIVE, listener);
                    break;
                default:
                    break;
            }
            activePolicy.start(delay);
        }
    }

    public synchronized void stopPolicy() {
        if (activePolicy != null) {
            // The field is cleared after cancel, so a second stop call does nothing.
            activePolicy.cancel();
            activePolicy = null;
        }
    }

    private FilteredCounter.IntFilter createStatusFilter() {
        return new FilteredCounter.IntFilter() {
            @Override
            public boolean accepts(int code) {
                // Rejects the two internal codes that AuthErrorInterceptor sets on token errors,
                // plus every code in REPORTABLE_CODES. All other codes are accepted.
                return code != HttpCodes.UNAVAILABLE_FOR_NO_REASON.intValue() &&
                        code != HttpCodes.UNAVAILABLE_BY_POLICY.intValue() &&
                        !HttpCodes.REPORTABLE_CODES.contains(code);
            }
        };
    }
}
