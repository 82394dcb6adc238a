package unnamed;

/**
 * Runs a task after a first delay and then again and again, each time after the counter's next
 * back-off delay, until cancelled or the counter has no more delays.
 */
public class RetryPolicy {
    public interface Listener {
        void onRun(RetryMode mode);
    }

    private final CoreManager core;
    private final FilteredCounter counter;
    private final Task task;
    private final RetryMode mode;
    private final Listener listener;
    /**
     * volatile because cancel() may come from another thread than the scheduled runs.
     */
    private volatile boolean cancelled;

    public RetryPolicy(CoreManager core, FilteredCounter counter, Task task, RetryMode mode, Listener listener) {
        this.core = core;
        this.counter = counter;
        this.task = task;
        this.mode = mode;
        this.listener = listener;
    }

    public void start(long delay) {
        // Clears an earlier cancel and restarts the back-off from its first delay.
        cancelled = false;
        counter.reset();
        schedule(delay);
    }

    public void cancel() {
        cancelled = true;
    }

    private void schedule(long delay) {
        core.scheduleParallelDelayed(new Task() {
            @Override
            public void run() {
                // Checked only before a run: a run that has already begun still finishes and
                // schedules the next one, which then stops here.
                if (cancelled) {
                    return;
                }
                task.run();
                if (listener != null) {
                    listener.onRun(mode);
                }
                // Every run counts as a success; a negative delay ends the chain.
                long next = counter.count(HttpCodes.SUCCESS);
                if (next >= 0) {
                    schedule(next);
                }
            }
        }, delay);
    }
}
