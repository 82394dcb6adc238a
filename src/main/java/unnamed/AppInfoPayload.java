/*
 * Holds app, OS, device and channel descriptors as strings and flattens them into one JSON object
 * under short keys. Every field starts empty, so toJson emits every key even if its setter was
 * never called. Setters may be called in any order before toJson.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoPayload {
	private String deviceId = "";
	private String appVersion = "";
	private String packageName = "";
	private String osName = "";
	private String osVersion = "";
	private String mobileType = "";
	private String product = "";
	private String sdkVersion = "";
	private String channelId = "";
	
	
	
	/**
	 * Builds a fresh object on each call. A JSONException from put is logged through CrashLog, and
	 * the partly filled object is still returned, so callers never get null. A field set to null
	 * is left out, because org.json's put removes a key whose value is null.
	 */
	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("und", deviceId);						//设备id
			object.put("av", appVersion);
			object.put("pgn", packageName);
			
			object.put("on", osName);
			object.put("ov",osVersion);
			
			object.put("mt", mobileType);
			object.put("pro", product);
			
			object.put("sv", sdkVersion);
			object.put("chid", channelId);
			
		} catch (JSONException e) {
			CrashLog.logError(e);
		}
		
		return object;
	}
	
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}



	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}



	public void setOsName(String osName) {
		this.osName = osName;
	}



	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}



	public void setMobileType(String mobileType) {
		this.mobileType = mobileType;
	}



	public void setProduct(String product) {
		this.product = product;
	}



	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}



	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}



	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
	
}
