package unnamed;

import java.io.Serializable;
import java.util.Map;

/**
 * Settings sent by the server; syncRequested asks for the user to be synced again.
 */
public class StatusUpdate {
    public final Map<String, Serializable> values;
    /**
     * Boxed: it may be null as well as true or false.
     */
    public final Boolean syncRequested;

    public StatusUpdate(Map<String, Serializable> values, Boolean syncRequested) {
        this.values = values;
        this.syncRequested = syncRequested;
    }
}
