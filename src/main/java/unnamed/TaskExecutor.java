/*
 * Contract implemented by HandlerExecutor for background, blocking and main-thread task runs.
 */
package unnamed;

public interface TaskExecutor {
    void execute(Runnable task);

    void executeAndWait(Runnable task);

    void executeOnMainThread(Runnable task);
}
