/*
 * Keyed persistence for unsent analytics payloads: load all of them, save one, or remove one by
 * key.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public interface AnalyticsStore {
	Map<String, HashMap<String, String>> loadPendingEvents();
	void saveEvent(String session, HashMap<String, String> event);
	void removeEvent(String session);
}
