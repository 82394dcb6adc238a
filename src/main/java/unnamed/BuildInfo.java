/*
 * Gathers properties of the running device and publishes them into the shared
 * SdkPlatform.deviceInfo map under fixed keys. collect must run first, because getResolution and
 * getMac read the activity field that it sets. getProductionTime reads a system property by
 * reflection and falls back to "-1".
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Method;

public  class BuildInfo {

	private String model;// 手机型号
	private String sdkVersion;// sdk版本号
	private String resolution;// 分辨率
	private String baseband;// 基带
	private String imei;// 唯一码
	private String mac;// mac
	private String devId;// 设备id
	private Activity activity;
	private String productionTime;
	
	public BuildInfo() {
	}

	/**
	 * Fills each field in order, then copies each one into SdkPlatform.deviceInfo; some keys
	 * differ from the field names, such as "sysversion" for the SDK level. The device id comes
	 * from SdkManager.
	 */
	public void collect(Activity activity)
	{
		this.activity=activity;
		
		model= getModel();
		sdkVersion=Build.VERSION.SDK_INT+"";
		resolution=getResolution();
		baseband=getBaseband();
		imei=getImei();
		mac=getMac();
		productionTime=getProductionTime();
		devId=SdkManager.getInstance().getDeviceId(activity);
		
		SdkPlatform.deviceInfo.put("model", model);
		SdkPlatform.deviceInfo.put("sysversion", sdkVersion);
		SdkPlatform.deviceInfo.put("resolution",resolution);
		SdkPlatform.deviceInfo.put("baseband",baseband);
		SdkPlatform.deviceInfo.put("imei",imei);
		SdkPlatform.deviceInfo.put("mac", mac);
		SdkPlatform.deviceInfo.put("devid",devId);
		SdkPlatform.deviceInfo.put("productionTime",productionTime);
		
		toString();
	}

	public String getModel() {
		String modelName = android.os.Build.BRAND+" "+android.os.Build.MODEL;
		// Only this value is returned: the model and the API level joined by an underscore, so
		// model "X1" on level 29 gives "X1_29".
		modelName = android.os.Build.MODEL+ "_" + android.os.Build.VERSION.SDK;
		Log.i("SdkInvoker",modelName);
		return modelName;
	}

	public String getResolution() {
		DisplayMetrics dm = new DisplayMetrics();   
		// Fills dm with the default display's pixel size, giving a value such as "1080*1920".
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
   
		String snormWidth=dm.widthPixels+"";
		String snormHeight=dm.heightPixels+"";
		String result=snormWidth+"*"+snormHeight;
		Log.i("SdkInvoker", "分辨率:"+result);
		return result;
	}
	
	
	public static String getProductionTime() {
		String productionDate = "-1";
		try {
		    // SystemProperties is reached by reflection; any failure in the lookup or the invoke
		    // is swallowed and leaves "-1".
		    Class<?> c = Class.forName("android.os.SystemProperties");
		    Method get = c.getDeclaredMethod("get", String.class);
		    productionDate = (String)(get.invoke(null, "ro.build.date.utc"));
		} catch (Exception e) {
		}
		return productionDate;
	}

	public String getBaseband() {
		return "";
	}

	public String getImei(){
		return "";
	}
	
	public String getMac() {
		String macAddress = null;
		// Reads the address of the current Wi-Fi connection through the application context.
		WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		macAddress = wifiInfo.getMacAddress();
		return macAddress;		
	}

	@Override
	public String toString() {
		// devId and productionTime are not included.
		return "DeviceState [model=" + model + ", sysversion=" + sdkVersion
				+ ", resolution=" + resolution + ", baseband="
				+ baseband + ", imei=" + imei + ", mac=" + mac + ", activity="
				+ activity + "]";
	}
}
