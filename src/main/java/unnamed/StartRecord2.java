/*
 * Pairs an app code with stored post text and serializes them as JSON under the keys ac and post;
 * a field left unset stays null and is dropped by org.json's put.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class StartRecord2 {
	private String appCode;
	private String post;

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public void setPost(String post) {
		this.post = post;
	}

	/**
	 * 将对象序列化为JSON格式
	 *
	 * @return
	 */
	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("ac", appCode);
			object.put("post", post);
		} catch (JSONException e) {
			CrashLog.logError(e);
		}

		return object;
	}

	

}
