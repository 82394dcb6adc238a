package unnamed;

import java.util.Map;

/**
 * Custom metadata (role, server, level...) and tags attached to a support conversation.
 */
public class SupportMetadata {
	private Map<String, Object> data;
	private String[] tags;

	/**
	 * Both are held as given; the getters return the same map and array.
	 */
	public SupportMetadata(Map<String, Object> data, String[] tags) {
		this.data = data;
		this.tags = tags;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public String[] getTags() {
		return tags;
	}
}
