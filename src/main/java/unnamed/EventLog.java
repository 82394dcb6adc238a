/*
 * Holds one log or error-log event in fields filled by setters, then turns it into a JSONObject
 * with short keys for reporting. The two serializers read the same fields but emit different sets:
 * toJson writes uuid and other info but no message, while toJsonWithoutUuid writes the message but
 * neither uuid nor other info. String fields start empty and count starts at zero, so their keys
 * appear even before any setter runs.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 日志和错误日志事件
 */
public class EventLog {

    private String action = "";
    private String eventType = "";
    private String logContent = "";
    private String type = "";
    private String message = "";
    private String time = "";
    private int count = 0;
    private String uuid = "";

    /**
     * Both start as null, and org.json's put drops a key whose value is null, so csc and oti are
     * absent until their setters run; the setters store JSONObject.NULL for a null array, which
     * writes an explicit JSON null.
     */
    private Object callStack = null;
    private Object otherInfo = null;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("act", this.action);
            json.put("et", this.eventType);
            json.put("log", this.logContent);
            json.put("uuid", this.uuid);
            json.put("ty", this.type);
            json.put("oti", this.otherInfo);
            json.put("csc", this.callStack);
            json.put("tm", this.time);
            json.put("ct", this.count);

        } catch (JSONException e) {
            // On a JSONException the error is reported and the partly filled object is still
            // returned, never null.
            CrashHandler.reportException(e);
        }
        return json;
    }
    
    public JSONObject toJsonWithoutUuid() {
    	 JSONObject json = new JSONObject();
         try {
             json.put("act", this.action);
             json.put("et", this.eventType);
             json.put("log", this.logContent);
             json.put("ty", this.type);
             json.put("msg", this.message);
             json.put("csc", this.callStack);
             json.put("tm", this.time);
             json.put("ct", this.count);

         } catch (JSONException e) {
             CrashHandler.reportException(e);
         }
         return json;
    	
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLogContent(String content) {
        this.logContent = content;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setCallStack(JSONArray callStack) {
        if (callStack != null) {
            this.callStack = callStack;
        } else {
            this.callStack = JSONObject.NULL;
        }
    }

    public void setOtherInfo(JSONArray otherInfo) {
        if (otherInfo != null) {
            this.otherInfo = otherInfo;
        } else {
            this.otherInfo = JSONObject.NULL;
        }

    }

    public void setCount(int count) {
        this.count = count;
    }
}
