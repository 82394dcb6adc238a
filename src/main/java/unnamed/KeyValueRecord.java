/*
 * One key/value row with its id, plus static helpers that join values with commas and split them
 * back apart.
 */
package unnamed;

public class KeyValueRecord {

	private int id;
	private String key;
	private String value;

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	
	@Override
	public String toString() {
		return "KVRecord [id=" + id + ", key=" + key + ", value=" + value + "]";
	}

	// =============辅助方法=============
	// 将组合值拼成符合逗号分隔的str
	public static String joinValues(Object[] values) {
		// Each element is cast to String, so any other element type throws ClassCastException.
		// {"a","b"} becomes "a,b", and an empty array gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			sb.append((String) values[i]);
			if (i < values.length - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	public static Object[] splitValues(String str) {
		// String.split drops trailing empty strings, so "a,b," also yields two values. A value
		// that contains a comma splits into several pieces.
		String[] values = str.split(",");
		return values;
	}
}
