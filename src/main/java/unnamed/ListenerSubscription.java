/*
 * Registers itself with the CoreManager lifecycle as soon as it is built, and relays each auth
 * failure to the TaskCallback on the main thread. Call unregister() to stop this.
 */
package unnamed;

public class ListenerSubscription implements AuthFailureNotifier.AuthFailureListener {

    private final CoreManager bus;
    private TaskCallback listener;

    public ListenerSubscription(CoreManager bus, TaskCallback listener) {
        this.bus = bus;
        this.listener = listener;
        this.bus.getLifecycle().addListener(this);
    }

    @Override
    public void onAuthFailed() {
        bus.executeOnMain(new Task() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.execute();
                }
            }
        });
    }

    public void unregister() {
        // The callback is cleared first, so a relay task that is already queued finds null and
        // does nothing.
        listener = null;
        bus.getLifecycle().removeListener(this);
    }
}
