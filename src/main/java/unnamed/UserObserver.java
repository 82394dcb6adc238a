/*
 * Observes a user Observable. Each notification hands a refresh of the realtime manager's current
 * entry to the core's executeParallel, so the refresh does not run inside update itself.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

/**
 * Refreshes the current user's conversations, in the background, when the user changes.
 */
public class UserObserver implements Observer {
    private final CoreManager core;

    public UserObserver(CoreManager core) {
        this.core = core;
    }

    @Override
    public void update(Observable user, Object arg) {
        refresh(true);
    }

    public void refresh(boolean userChanged) {
        core.executeParallel(new Task() {
            @Override
            public void run() {
                core.getRealtimeManager().currentEntry().refresh();
            }
        });
    }
}
