/*
 * Forwards session events to one SessionListener by posting each callback as a Task through
 * CoreManager.executeOnMain. Each notify method checks the listener before posting anything. Each
 * task then reads the field again when it runs and calls whatever listener is set at that moment.
 * Auth failures are also deduplicated by user id and token through the sentKeys map, which lasts
 * as long as the dispatcher.
 */
package unnamed;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ListenerDispatcher {
    private CoreManager executor;
    /**
     * Keys are user id and auth token joined by an underscore. notifyAuthFailure only ever stores
     * true and never removes an entry, so each pair is reported at most once per dispatcher.
     */
    private Map<String, Boolean> sentKeys;
    /**
     * May be null, and then the notify methods post nothing.
     */
    private SessionListener listener;

    public ListenerDispatcher(CoreManager executor) {
        this.executor = executor;
        this.sentKeys = new HashMap<>();
    }

    public void notifyConnected() {
        if (listener != null) {
            this.executor.executeOnMain(new Task() {
                @Override
                public void run() {
                    // The field is copied into a local so the null check and the call use the same
                    // reference, even if setListener replaces it between them.
                    SessionListener current = listener;
                    if (current != null) current.onConnected();
                }
            });
        }

    }

    public void notifyDisconnected() {
        if (this.listener != null) {
            this.executor.executeOnMain(new Task() {
                @Override
                public void run() {
                    SessionListener current = listener;
                    if (current != null) current.onDisconnected();
                }
            });
        }

    }

    /**
     * msg is captured by the anonymous Task, so the text delivered is the text passed here, even
     * though the listener is read only when the task runs.
     */
    public void notifyMessage(String msg) {
        if (listener != null) {
            this.executor.executeOnMain(new Task() {
                @Override
                public void run() {
                    SessionListener current = listener;
                    if (current != null) current.onMessage(msg);
                }
            });
        }

    }

    public void notifyStarted() {
        if (this.listener != null) {
            this.executor.executeOnMain(new Task() {
                @Override
                public void run() {
                    SessionListener current = listener;
                    if (current != null) current.onStarted();
                }
            });
        }

    }

    /**
     * This overload passes a reason and reaches onDisconnected(String), not the no-argument
     * callback.
     */
    public void notifyDisconnected(String reason) {
        if (listener != null) {
            this.executor.executeOnMain(new Task() {
                @Override
                public void run() {
                    SessionListener current = listener;
                    if (current != null) current.onDisconnected(reason);
                }
            });
        }

    }

    /**
     * The two notifyError overloads map one-to-one onto the onError(int, String) and onError(int)
     * callbacks.
     */
    public void notifyError(int type, String msg) {
        if (listener != null) {
            this.executor.executeOnMain(new Task() {
                @Override
                public void run() {
                    SessionListener current = listener;
                    if (current != null) current.onError(type, msg);
                }
            });
        }

    }

    public void notifyFileReceived(File file) {
        if (listener != null) {
            this.executor.executeOnMain(new Task() {
                @Override
                public void run() {
                    SessionListener current = listener;
                    if (current != null) current.onFileReceived(file);
                }
            });
        }

    }

    public void notifyError(int type) {
        if (this.listener != null) {
            this.executor.executeOnMain(new Task() {
                @Override
                public void run() {
                    SessionListener current = listener;
                    if (current != null) current.onError(type);
                }
            });
        }

    }

    /**
     * user is dereferenced only when a listener is set. A null user then throws
     * NullPointerException. Inactive users are never reported.
     */
    public void notifyAuthFailure(UserRecord user, AuthTokenError authError) {
        if (listener != null && user.isActive()) {
            // For example, user id 42 and token abc give the key 42_abc.
            String key = user.getUserId() + "_" + user.getAuthToken();
            // Report each user/token pair only once
            if (!sentKeys.containsKey(key) || !sentKeys.get(key)) {
                // The key is recorded before the task is posted, so a repeat call that arrives
                // before the task runs is already suppressed. With no listener the key is never
                // stored, so the same failure can still be reported after a listener is set.
                sentKeys.put(key, true);
                // Built from the user's identifier and alias, with the name as user identity and
                // the auth token as scope. It is final so the Task can capture it.
                final AuthParams params = (new AuthParams.Builder(user.getIdentifier(), user.getAlias())).setUserIdentity(user.getName()).setScope(user.getAuthToken()).build();
                executor.executeOnMain(new Task() {
                    @Override
                    public void run() {
                        SessionListener current = listener;
                        if (current != null) current.onAuthFailure(params, authError);
                    }
                });
            }
        }

    }

    /**
     * Also affects tasks that are already posted but have not yet run, because each task reads the
     * field only when it executes.
     */
    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    public boolean hasListener() {
        return this.listener != null;
    }

    public SessionListener getListener() {
        return this.listener;
    }
}
