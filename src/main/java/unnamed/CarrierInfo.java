package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class CarrierInfo {

	private String carrier = "";//运营商
	private String networkType = "";//网络制式
	
	/**
	 * Both fields default to "", so "isp" and "nt" are always present in the output.
	 */
	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("isp", carrier);					//运营商
			object.put("nt", networkType);
		} catch (JSONException e) {
			CrashLog.logError(e);
		}
		
		return object;
	}
	
	
	/**
	 * @param carrier the carrier to set
	 */
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}



	/**
	 * @param networkType the networkType to set
	 */
	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}



	
	

}
