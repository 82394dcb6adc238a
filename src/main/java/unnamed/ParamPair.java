package unnamed;

import org.json.JSONObject;

/**
 * A login result: the account id and its token, plus the account fields flattened to key, value
 * pairs.
 */
public class ParamPair {
	private String key;
	private String value;
	private Object[] data;

	public ParamPair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Stores the String array as an Object array, unchanged.
	 */
	public void setData(String[] data) {
		this.data = data;
	}

	public Object[] getData() {
		return data;
	}

	/**
	 * Delegates to the SdkManager instance.
	 */
	public static String[] flattenJson(JSONObject json) {
		return SdkManager.getInstance().flattenJson(json);
	}
}
