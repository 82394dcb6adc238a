/*
 * Collects device and app details for one report and serializes them into a JSONObject with short
 * keys such as av, pgn and mt. Every string field defaults to empty. extraArgs is optional; when
 * set, it adds caller-defined pairs after the fixed keys, and the array and each pair index are
 * logged under the SdkInvoker tag.
 */
package unnamed;

import android.util.Log;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:上报信息
 */
public class ReportPayload {
    private String uuid = "";
    private String appVersion = "";
    private String packageName = "";
    private String osName = "";
    private String osVersion = "";
    private String model = "";
    private String product = "";
    private String sdkVersion = "";
    private String channelId = "";
    private String versionCode = "";
    private String totalSdcard = "";
    private String availSdcard = "";
    private String totalStorage = "";
    private String availStorage = "";
    private String memory = "";
    private String cpuInfo = "";
    /**
     * Read as alternating keys and values: {"k1","v1","k2","v2"} adds keys k1 and k2.
     */
    private String[] extraArgs = null;

    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("und",this.uuid);
            json.put("av",this.appVersion);
            json.put("pgn",this.packageName);
            json.put("on",this.osName);
            json.put("ov",this.osVersion);
            json.put("mt",this.model);
            json.put("pro",this.product);
            json.put("sv",this.sdkVersion);
            json.put("chid", this.channelId);
            json.put("versionCode", this.versionCode);
            json.put("tsd", this.totalSdcard);
            json.put("asd", this.availSdcard);
            json.put("tssd", this.totalStorage);
            json.put("assd", this.availStorage);
            json.put("memory", this.memory);
            json.put("cpu", this.cpuInfo);
            if (extraArgs != null) {
                Log.i("SdkInvoker", "appArgs:" + Arrays.toString(extraArgs));
                // extra arguments come as key/value pairs
                for (int i = 0; i < extraArgs.length; i = i + 2) {
                    Log.i("SdkInvoker", "" + i);
                    // The array needs an even length: with an odd one, extraArgs[i + 1] runs past
                    // the end, and that exception is not a JSONException, so it leaves toJson. A
                    // key equal to a fixed one such as av replaces it, and a later duplicate key
                    // wins.
                    json.put(extraArgs[i], extraArgs[i + 1]);
                }

            }


        } catch (JSONException e) {
            // On a JSONException the object built so far is returned.
            CrashHandler.reportException(e);
        }
        return json;
    }

    public void setCpuInfo(String cpuInfo){
        this.cpuInfo = cpuInfo;
    }

    /**
     * The array is kept by reference, so later changes to it show up in the next toJson call.
     */
    public void setExtraArgs(String[] args){
        this.extraArgs = args;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public void setModel(String model) {
        this.model = model;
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

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setTotalSdcard(String totalSdcard) {
        this.totalSdcard = totalSdcard;
    }

    public void setAvailSdcard(String availSdcard) {
        this.availSdcard = availSdcard;
    }

    public void setTotalStorage(String totalStorage) {
        this.totalStorage = totalStorage;
    }

    public void setAvailStorage(String availStorage) {
        this.availStorage = availStorage;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }
}
