/*
 * Wraps a Task so that run calls never overlap: a call made while the task is running returns at
 * once.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public class OnceTask extends Task {
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final Task task;

    public OnceTask(Task task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Skips the call if the wrapped task is already running
        if (running.compareAndSet(false, true)) {
            try {
                task.run();
            } finally {
                // Reset in finally, so a task that throws does not block every later run.
                running.set(false);
            }
        }
    }

    public Task getTask() {
        return task;
    }
}
