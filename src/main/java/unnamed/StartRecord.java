/*
 * Wraps one stored start record as a type label plus JSON text; toJsonObject parses the text on
 * each call and returns null when parsing throws a JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: start应用启动信息实体类
 */
public class StartRecord {
    private String type;
    private String json;

    public StartRecord(){
    }

    public JSONObject toJsonObject() {
        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            CrashHandler.reportException(e);
        }

        return object;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
