/*
 * Wraps a task so that another thread can block in await until run has finished it.
 */
package unnamed;

public class NotifyingRunnable implements Runnable {
    private final Runnable delegate;
    private boolean finished;
    private final Object lock = new Object();

    NotifyingRunnable(Runnable runnable) {
        this.delegate = runnable;
    }

    public void await() {
        synchronized (lock) {
            try {
                // If run has already finished, await returns at once. On interrupt it logs,
                // restores the interrupt flag and returns without waiting.
                if (!finished) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                Logger.error("Helpshift_NotiRunnable",
                        "Exception in NotifyingRunnable",
                        e);
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run() {
        synchronized (lock) {
            try {
                delegate.run();
            } finally {
                // Set in finally so any waiter is released even when the task throws.
                finished = true;
                lock.notifyAll();
            }
        }
    }
}
