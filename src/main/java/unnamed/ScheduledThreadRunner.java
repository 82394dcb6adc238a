/*
 * Turns a task into one that, when run, schedules the original on the executor after the given
 * delay and returns at once.
 */
package unnamed;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduledThreadRunner implements ScheduledRunner {
    private final ScheduledExecutorService executor;

    public ScheduledThreadRunner(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public Task wrap(final Task task, final long delayMillis) {
        return new Task() {
            @Override
            public void run() {
                // Each run of the wrapper schedules another delayed run. Nothing is cancelled or
                // merged.
                executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        task.run();
                    }
                }, delayMillis, TimeUnit.MILLISECONDS);
            }
        };
    }
}
