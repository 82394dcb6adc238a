package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashUploadPayload {
	private String activity = "";
	private String exceptionType = "";
	private String log = "";
	private String type = "";
	private String message = "";
	private String time = "";
	private int crashType = 0;
	
	private String uuid = "";
	
	// JSONArray 或 JSONObject.NULL
	private Object cscInfo = null;
	private Object osInfo = null;				//操作系统信息
	


	/**
	 * Unless setOsInfo and setCscInfo were called, osInfo and cscInfo stay null and put drops
	 * those keys; after a setter they appear as an array or JSON null.
	 */
	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("act", activity);
			object.put("et", exceptionType);
			object.put("log", log);
			object.put("uuid", uuid);
			
			object.put("ty", type);
			object.put("oti", osInfo);
			object.put("csc", cscInfo);
			object.put("tm",time);
			object.put("ct", crashType);
		} catch (JSONException e) {
			CrashLog.logError(e);
		}
		
		return object;
	}
	
	/**
	 * The brief form adds "msg" but leaves out "uuid" and "oti" compared with toJson.
	 */
	public JSONObject toBriefJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("act", activity);
			object.put("et", exceptionType);
			object.put("log", log);
			
			object.put("ty", type);
			object.put("msg", message);
			object.put("csc", cscInfo);
			object.put("tm", time);
			object.put("ct", crashType);
		} catch (JSONException e) {
			CrashLog.logError(e);
		}
		
		return object;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * @param activity the activity to set
	 */
	public void setActivity(String activity) {
		this.activity = activity;
	}



	/**
	 * @param exceptionType the exceptionType to set
	 */
	public void setExceptionType(String exceptionType) {
		this.exceptionType = exceptionType;
	}



	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}



	/**
	 * @param log the log to set
	 */
	public void setLog(String log) {
		this.log = log;
	}



	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}



	/**
	 * @param time the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}



	/**
	 * @param cscInfo the cscInfo to set
	 */
	public void setCscInfo(JSONArray cscInfo) {
		if (cscInfo != null) {
			this.cscInfo = cscInfo;
		}else {
			this.cscInfo= JSONObject.NULL;
		}
		
	}



	/**
	 * @param osInfo the osInfo to set
	 */
	public void setOsInfo(JSONArray osInfo) {
		if (osInfo != null) {
			this.osInfo = osInfo;
		}else {
			this.osInfo= JSONObject.NULL;
		}
		
	}

	public void setCrashType(int ct) {
		this.crashType = ct;
	}

}
