/*
 * Static helpers for network state, the crash upload endpoint and the mobile operator code; each
 * reads an Android system service from the given context.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 设备工具类
 */
public class DeviceUtils {
	
	public static String uploadUrl= "http://203.0.113.10:8088/gameLog/api/crash/android/submore/message";
	
	/**
	 * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED. A missing
	 * ConnectivityManager or a null array gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}

		NetworkInfo[] info = cm.getAllNetworkInfo();
		if (info != null) {
			for (NetworkInfo n : info) {
				if (n.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	public static String getUploadUrl(String data) {
		return uploadUrl;
	}
	
	
	public static String getOperatorCode(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telManager.getNetworkOperator();

		// A null or empty operator string becomes "0", so a non-empty value is always returned.
		if (operator == null || operator.equals("")) {
			return "0";
		}
		return operator;
	}
	
	
	
	
}
