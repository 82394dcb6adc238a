/*
 * The unit of work passed to the executors; error is a public field that holds a Throwable.
 */
package unnamed;

public abstract class Task {
    public Throwable error;

    public abstract void run();
}
