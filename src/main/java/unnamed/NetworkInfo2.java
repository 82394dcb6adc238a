/*
 * Holds the carrier name and network type for a report and writes them under the isp and nt keys;
 * both default to empty strings, so the keys appear before any setter runs.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkInfo2 {

    private String isp = "";
    private String networkType = "";


    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("isp", this.isp);
            json.put("nt", this.networkType);
        } catch (JSONException e) {
            CrashHandler.reportException(e);
        }
        return json;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }
}
