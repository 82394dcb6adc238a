/*
 * Answers network questions for crash reporting and holds the static report URL.
 * isNetworkConnected returns true when any network the ConnectivityManager lists is connected, and
 * false when the manager or its list is missing.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils2 {
	public static  boolean isNetworkConnected(Context context)
	{
		ConnectivityManager connectivityManager;
		NetworkInfo[] networkInfos;

		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityManager==null)
		{
			return false;
		}else
		{
			networkInfos = connectivityManager.getAllNetworkInfo();
			if(networkInfos!=null)
			{
				for(NetworkInfo networkInfo : networkInfos) 
				{
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED) 
					{
						return true;
					}
				}
			}else
			{
				return false;
			}
			return false;
		}
	}

	public static String  getNetworkOperator2(Context context){
		String providersName = "";
		TelephonyManager telephonyManager;
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		providersName = telephonyManager.getNetworkOperator();
		// An empty or null operator code is replaced with "0", so callers get a non-empty string.
		if(providersName == null || providersName.equals("")){
			providersName = "0";
		}
		return providersName;
	}
	
	/**
	 * 发送服务器地址
	 */
    public static String reportUrl = "http://127.0.0.1:8000/gameLog/api/crash/android/submore/message";
    
	public static void setReportUrl(String reportUrl) {
		NetworkUtils2.reportUrl = reportUrl;
	}
	
	/**
	 * The argument is ignored: every crash kind gets the same URL, and setReportUrl replaces it
	 * for all callers.
	 */
	public static String getReportUrl(String whichCrash) {
		return NetworkUtils2.reportUrl;
	}
}
