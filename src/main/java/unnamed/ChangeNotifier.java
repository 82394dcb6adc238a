/*
 * Holds one listener and one executor for a subclass's state. attach stores both and calls
 * publish, which subclasses implement by dispatching themselves, so a new listener gets the
 * current state at once. dispatch posts a task through executeOnMain that calls onChanged. Nothing
 * is sent until attach has supplied both an executor and a listener.
 */
package unnamed;

/**
 * Abstracts the event model.
 */
public abstract class ChangeNotifier
{
    private ChangeListener2 listener;
    private CoreManager executor;

    public void attach(CoreManager executor, ChangeListener2 listener)
    {
        this.executor = executor;
        this.listener = listener;
        // Runs after both fields are set, because dispatch sends nothing while either is null.
        publish();
    }

    public void detach()
    {
        this.listener = null;
    }

    public void dispatch(final Object value)
    {
        if (listener != null && executor != null)
        {
            executor.executeOnMain(new Task()
            {
                @Override
                public void run()
                {
                    // Re-read when the task runs, so a detach between posting and running
                    // suppresses the callback.
                    if (ChangeNotifier.this.listener != null)
                    {
                        ChangeNotifier.this.listener.onChanged(value);
                    }
                }
            });
        }
    }

    protected abstract void publish();
}
