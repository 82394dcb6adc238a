/*
 * Holds one tracked event as public final fields: its id, type, an optional properties map and a
 * caller-supplied timestamp string.
 */
package unnamed;

import java.util.Map;

public class AnalyticsEvent {
	public final String id;
	public final EventType type;
	public final Map<String, Object> properties;
	public final String timestamp;
	public AnalyticsEvent(String id, EventType type, Map<String,Object> properties, String timestamp) {
		super();
		this.id = id;
		this.type = type;
		this.properties = properties;
		this.timestamp = timestamp;
	}
	
}
