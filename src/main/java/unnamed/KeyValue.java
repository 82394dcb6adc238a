/*
 * Plain mutable pair of a string key and a string value.
 */
package unnamed;

public class KeyValue {
	public String key;
	public String value;

	public KeyValue(String k, String v) {
		this.key = k;
		this.value = v;
	}
}
