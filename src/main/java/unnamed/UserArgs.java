/*
 * Turns an alternating key-value Object array into a map and a copy as a String array, then picks
 * out username, authtoken and data from the map.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class UserArgs {
	private String           authToken;
	private String           username;
	private String           data;
	private Map<String, String> params;
	private String[]         paramArray;

	public UserArgs () {

	}

	public UserArgs (Object[] p) {
		if (p.length >= 2) {
			if (params == null) {params = new HashMap<String, String>();}
			// An odd length drops the last element, so 5 entries give two pairs from the first 4;
			// with fewer than 2 entries every field stays null.
			int length = p.length % 2 == 0 ? p.length : p.length - 1;
			paramArray = new String[length];
			for (int i = 0; i < length; i += 2) {
				params.put((String)p[i],(String)p[i + 1]);
				paramArray[i] = (String) p[i];
				paramArray[i + 1] = (String) p[i + 1];
			}
			username = params.get("username");
			authToken = params.get("authtoken");
			data = params.get("data");
		}
	}

	public String getUsername () {
		return username;
	}

	public String getAuthToken () {
		return authToken;
	}
}
