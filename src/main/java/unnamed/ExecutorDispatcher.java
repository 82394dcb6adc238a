/*
 * Defers tasks onto an executor: wrap returns a Task whose run only submits the original task, so
 * the real work runs on the executor's threads instead of the calling thread.
 */
package unnamed;

import java.util.concurrent.ExecutorService;

/**
 * Wraps tasks so that running them submits them to an executor.
 */
public class ExecutorDispatcher implements TaskWrapper {
    private final ExecutorService executor;

    public ExecutorDispatcher(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public Task wrap(final Task task) {
        return new Task() {
            @Override
            public void run() {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        task.run();
                    }
                });
            }
        };
    }
}
